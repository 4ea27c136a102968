/*
 * Checks the model helpers that templates call on a User entity with five fields: import lists,
 * default values for required fields, how default-value text becomes Java source, merging field
 * lists without repeats, and small field helpers. Every test starts from fresh fields, because
 * JUnit creates a new instance for each test and the initializer rebuilds the User entity.
 */
package com.garlavio.util.code.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The model helpers that templates call.
 */
public class ModelHelpersTest {

    /**
     * Builds a field of the User model, so the helpers can resolve getters and columns against
     * that entity.
     */
    private static FieldBean field(String name, String column, String type, boolean nullable) {
        FieldBean f = new FieldBean(name, column, type, null);
        f.setNullable(nullable);
        f.setModelName("User");
        return f;
    }

    private final FieldBean id = field("id", "id", "Long", false);
    private final FieldBean name = field("name", "user_name", "String", false);
    private final FieldBean balance = field("balance", "balance", "java.math.BigDecimal", false);
    private final FieldBean created = field("created", "created", "java.util.Date", false);
    private final FieldBean note = field("note", "note", "String", true);
    private final POBean user = new POBean("User", "t_user", "用户");

    {
        // The expected lists below follow this field order.
        user.setFields(Arrays.asList(id, name, balance, created, note));
    }

    @Test
    public void importListHoldsEachNonLangTypeOnceThenDefaultValueImports() {
        note.setDefaultValue(new DefaultValue("x").addImport("com.acme.Util").addImport("java.util.Date"));
        // Long and String bring no import. Date is listed once even though the default value of
        // note imports it again, and default-value imports come after the field types.
        assertEquals(Arrays.asList("java.math.BigDecimal", "java.util.Date", "com.acme.Util"),
                user.getImportList(user.getFields()));
        assertNull(user.getImportList(null));
    }

    @Test
    public void defaultValueFieldsAreRequiredFieldsOutsideTheTargetList() {
        created.setCommon(true);
        // With id as the target, only required fields outside it remain; note is nullable, and
        // created drops out when common fields are excluded by passing true.
        List<FieldBean> list = user.getDefaultValueFields(Arrays.asList(id), true);

        assertEquals(Arrays.asList(name, balance), list);
        // A required String defaults to its own name in quotes; a BigDecimal defaults to zero and
        // brings its own import.
        assertEquals("\"name\"", name.getDefaultValue().getText());
        assertEquals("BigDecimal.valueOf(0)", balance.getDefaultValue().getText());
        assertEquals(Arrays.asList("java.math.BigDecimal"), balance.getDefaultValue().getImports());

        list = user.getDefaultValueFields(Arrays.asList(id), false);
        assertEquals(Arrays.asList(name, balance, created), list);
        assertEquals("new Date()", created.getDefaultValue().getText());
    }

    @Test
    public void defaultValueTextsByFormAndType() {
        POBean profile = new RelPOBean(user, id, id, "Profile", "t_profile", "资料");
        profile.setFields(Arrays.asList(field("bio", "bio", "String", true)));
        // Adding the profile to the one-to-one list is what lets "#t_profile.bio" resolve through
        // getProfile().
        user.getRelOneList().add((RelPOBean) profile);

        // "#column" resolves a column to its field's getter on "this", so user_name gives
        // getName().
        assertEquals("this.getName()", DefaultValueHelper.transferText(user, note, "#user_name").get("this"));
        assertEquals("this.getProfile().getBio()", DefaultValueHelper.transferText(user, note, "#t_profile.bio").get("this"));
        assertEquals("\"abc\"", DefaultValueHelper.transferText(user, note, "abc").getText());
        DefaultValue date = DefaultValueHelper.transferText(user, created, "2024-01-31");
        // Date-shaped text becomes a parse call with the matching pattern, plus the import of that
        // helper.
        assertEquals("DateUtils.str2Date(\"2024-01-31\", \"yyyy-MM-dd\")", date.getText());
        assertEquals(Arrays.asList("com.odianyun.util.date.DateUtils"), date.getImports());
        // Text that is already a Java expression is kept and brings no imports.
        assertNull(DefaultValueHelper.transferText(user, created, "new java.util.Date()").getImports());
        assertEquals("BigDecimal.valueOf(1.5)", DefaultValueHelper.transferText(user, balance, "1.5").getText());
        // ${...} embeds a column reference inside a larger expression.
        assertEquals("\"a\" + this.getName()", DefaultValueHelper.transferText(user, note, "\"a\" + ${#user_name}").get("this"));
        // An unknown column or unknown table must throw rather than produce broken source.
        for (String wrong : new String[] {"#nope", "#t_nope.bio"}) {
            try {
                DefaultValueHelper.transferText(user, note, wrong);
                fail(wrong);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().endsWith("is not found"));
            }
        }
    }

    @Test
    public void concatFieldsDropsRepeatsOfAnyUniqueProperty() {
        // This field shares its column with name, so it counts as a repeat once "column" is one of
        // the unique properties.
        FieldBean sameColumn = field("other", "user_name", "String", true);
        List<FieldBean> list = user.concatFields(Arrays.asList(id), Arrays.asList(name, id), Arrays.asList(sameColumn, note),
                new String[] {"name", "column"});
        assertEquals(Arrays.asList(id, name, note), list);
        List<FieldBean> one = Arrays.asList(id);
        // With a null first list, the other list comes back as the same instance.
        assertSame(one, user.concatFields(null, one, new String[] {"name"}));
    }

    @Test
    public void fieldHelpers() {
        // JSON tag attributes turn into HTML-style attribute text with a leading space; a field
        // without them gives "".
        note.setTagAttributes("{\"rows\":\"3\"}");
        assertEquals(" rows=\"3\"", note.getTagAttrs());
        assertEquals("", name.getTagAttrs());
        // A String field with a size of 501 is expected to count as text.
        name.setSize(501);
        assertTrue(name.isText());
        assertTrue(created.isDate());
        assertTrue(balance.isNumber());
        assertFalse(note.isNumber());
        // The sort clause uses relName instead of the user_name column, and writes "desc" only for
        // descending fields.
        name.setRelName("userName");
        user.setSortFields(Arrays.asList(new SortField(name, true), new SortField(id, false)));
        assertEquals("order by userName, id desc", user.getSortSql());
        assertEquals("BigDecimal", balance.getTypeName());
        assertEquals("java.math.BigDecimal", TypeMapping.getTypeFullName(java.sql.Types.NUMERIC));
        assertEquals("Boolean", TypeMapping.getTypeFullName(java.sql.Types.BOOLEAN));
        assertEquals("String", TypeMapping.getTypeFullName(java.sql.Types.NVARCHAR));
    }
}
