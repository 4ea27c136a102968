/*
 * Base for template-driven generators: it builds one or more CodeContexts from a model provider,
 * renders a FreeMarker template or every file of a template directory against each, and hands the
 * text to doGenerate. getRepeatCodeContextes starts from one context holding date values and all
 * models, then multiplies it once per repeatable model. For each context, generate runs
 * beforeGenerate, evaluates the skip expression, resolves placeholders in the template path,
 * builds the FreeMarker model with convertToModel, renders, then calls afterGenerate. Flags set
 * through the setters decide whether a context is skipped, whether a model is required, and
 * whether the run stops after the first context or the first call.
 */
package com.garlavio.util.code.generator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.odianyun.util.ResourceUtils;
import com.odianyun.util.date.DateUtils;
import com.odianyun.util.value.ValueUtils;
import com.garlavio.util.code.CodeContext;
import com.garlavio.util.code.FreemarkerHelper;
import com.garlavio.util.code.PlaceHolderHelper;
import com.garlavio.util.code.model.IModelProvider;
import com.garlavio.util.code.model.Model;
import com.garlavio.util.code.model.POBean;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public abstract class AbstractCodeGenerator implements ICodeGenerator {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 名称，方便区分不同的Generator
     */
    private String name;

    /**
     * 代码模板路径（可以是目录），也可以是ftl文件本身
     */
    private String codeTemplate;

    /**
     * 不使用的Model
     */
    private String[] ignoreModels;

    /**
     * 需要Model才能生成
     */
    private boolean requireModel = true;

    /**
     * 如果此字段被解析是true，则跳过，即不生成
     */
    private String skip;

    /**
     * true则只生成一次
     */
    private boolean once;

    /**
     * 此生成器是否隐藏
     */
    private boolean hidden;

    /**
     * 是否总是生成
     */
    private boolean always;

    /**
     * true则只生成一次in all
     */
    private boolean globalOnce;
    /**
     * Counts generate calls only while globalOnce is set; kept per instance.
     */
    private int runTotal;

    private IModelProvider modelProvider;

    @Override
    public void generate() throws Exception {
        // Short-circuit: runTotal moves only when globalOnce is true. The first call sees 1 and
        // runs, and every later call on this instance returns at once.
        if (globalOnce && ++runTotal > 1){
            return;
        }
        // Both must be set through the setters before generating; checked only after the
        // globalOnce guard.
        Assert.notNull(codeTemplate, "Parameter codeTemplate cannot be null in generator " + getName());
        Assert.notNull(modelProvider, "Parameter modelProvider cannot be null in generator " + getName());
        List<CodeContext> ctxes = getRepeatCodeContextes(modelProvider);
        for (CodeContext ctx : ctxes){
            // Runs before the skip check, so a subclass can put values in the context that the
            // skip expression reads.
            beforeGenerate(ctx);
            if (isSkip(ctx)){
                continue;
            }
            // The template path may hold placeholders resolved per context, so each repeated model
            // can pick its own template.
            String codeTmpl = ctx.replace(codeTemplate);
            Map<String, Object> models = convertToModel(ctx, ignoreModels);
            logger.trace(name + "-Models:" + models);
            Boolean hasModel = (Boolean)models.get("hasModel");
            logger.trace(name + "-hasModel:" + hasModel);
            // With requireModel true, the default, a context whose model has no kept POBean
            // renders nothing; afterGenerate and the once check still run.
            if (!requireModel || hasModel) {
                if (codeTmpl.startsWith("classpath:")) {
                    // Splits "classpath:a/b/x.ftl" into path "classpath:a/b" and file "x.ftl"; a
                    // backslash is tried only when there is no slash.
                    int pathIndex = codeTmpl.lastIndexOf("/");
                    if (pathIndex == -1) {
                        pathIndex = codeTmpl.lastIndexOf("\\");
                    }
                    String path = codeTmpl.substring(0, pathIndex);
                    String filename = codeTmpl.substring(pathIndex + 1);
                    String content = FreemarkerHelper.getHtml(path, filename, models);
                    doGenerate(filename, content, ctx);
                } else {
                    // Other paths are resolved through ResourceUtils and must exist, either as a
                    // single template file or a directory.
                    File tmplFile = new File(ResourceUtils.getResourcePath(codeTmpl));
                    Assert.isTrue(tmplFile.exists(), "Code template [" + codeTmpl + "] is not found");
                    if (tmplFile.isDirectory()) {
                        // Each directory entry is rendered as its own template, and its name is
                        // passed to doGenerate as the file name.
                        for (File subFile : tmplFile.listFiles()) {
                            String content = FreemarkerHelper.getHtml(subFile.getParent(), subFile.getName(), models);
                            doGenerate(subFile.getName(), content, ctx);
                        }
                    } else {
                        String content = FreemarkerHelper.getHtml(tmplFile.getParent(), tmplFile.getName(), models);
                        doGenerate(tmplFile.getName(), content, ctx);
                    }
                }
            }
            afterGenerate(ctx);
            // Skipped contexts continue before reaching this, so once stops after the first
            // context that was not skipped.
            if (once){
                break;
            }
        }
    }

    protected abstract void doGenerate(String filename, String content, CodeContext ctx) throws Exception;

    /**
     * 将 CodeContext 转成 FreeMarker 的 Model。
     */
    private Map<String, Object> convertToModel(CodeContext ctx, String[] ignoreModels) {
        // Copies every context entry: strings get their placeholders filled, ignored POBeans are
        // left out entirely, and each kept POBean counts toward hasModel.
        Map<String, Object> map = ctx.getCtxMap();
        Map<String, Object> model = Maps.newHashMapWithExpectedSize(map.size());
        int modelCount = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()){
            Object value = entry.getValue();
            if (value instanceof String){
                value = ctx.replace((String)value);
            }
            if (value instanceof POBean){
                POBean po = (POBean)value;
                if (ignoreModels != null){
                    boolean ignore = false;
                    for (String ignoreModel : ignoreModels) {
                        // One matching ignore name is enough to drop the bean.
                        if (po.isIgnore(ignoreModel)){
                            ignore = true;
                            break;
                        }
                    }
                    if (ignore) {
                        continue;
                    }
                }
                modelCount++;
            }
            model.put(entry.getKey(), value);
        }
        // Set after the copy, so this flag replaces any context entry also named hasModel.
        if (modelCount > 0){
            model.put("hasModel", Boolean.TRUE);
        } else {
            model.put("hasModel", Boolean.FALSE);
        }
        return model;
    }

    /**
     * Model支持{@link Model#isRepeatable() 重复}，会将repeatable为true的模型循环，并赋值给ctx
     */
    protected List<CodeContext> getRepeatCodeContextes(IModelProvider provider) {
        List<CodeContext> ctxList = Lists.newArrayList();
        CodeContext ctx = new CodeContext();
        ctxList.add(ctx);
        Date now = new Date();
        // The time is taken once, so every context gets the same values. "HH" is the 24-hour
        // clock.
        ctx.set("date", DateUtils.YYYY_MM_DD.format(now));
        ctx.set("dateTime", DateUtils.YYYY_MM_DD_HH_MI_SS.format(now));
        ctx.set("time", DateUtils.date2Str(now, "HH:mm:ss"));

        List<Model> repeatableModels = Lists.newArrayList();
        List<Model> modelList = provider.provide();
        for (Model model : modelList){
            if (model.isRepeatable()){
                repeatableModels.add(model);
                // A repeatable model's whole value stays under "$$" plus its name; repeatModel
                // later puts a single element under the plain name in each copy.
                ctx.set("$$" + model.getName(), model.getValue());
            } else {
                ctx.set(model.getName(), model.getValue());
            }
        }
        // Each repeatable model multiplies the list. Example: models A [a1, a2] and B [b1, b2, b3]
        // give 2, then 6 contexts, each holding one a and one b.
        if (!repeatableModels.isEmpty()){
            for (Model model : repeatableModels){
                ctxList = repeatModel(ctxList, model);
            }
        }
        return ctxList;
    }

    /**
     * The outer loop runs over values and the inner over current contexts, so the result is
     * grouped by value: for A then B the order is (a1,b1), (a2,b1), (a1,b2) and so on. An empty
     * collection or array fails the assertion, and any other value type throws.
     */
    private List<CodeContext> repeatModel(List<CodeContext> ctxList, Model model)  {
        List<CodeContext> rslt = Lists.newArrayList();
        Object values = model.getValue();
        if (values instanceof Collection) {
            Collection<?> coll = (Collection<?>) values;
            Assert.notEmpty(coll, "没有找到任何Model, 请检查配置");
            for (Object obj : coll){
                for (CodeContext ctx : ctxList) {
                    rslt.add(ctx.clone().set(model.getName(), obj));
                }
            }
        } else if (values.getClass().isArray()) {
            Object[] arr = (Object[]) values;
            Assert.notEmpty(arr, "没有找到任何Model, 请检查配置");
            for (int i = 0; i < Array.getLength(values); i++) {
                Object obj = Array.get(values, i);
                for (CodeContext ctx : ctxList) {
                    rslt.add(ctx.clone().set(model.getName(), obj));
                }
            }
        } else {
            throw new RuntimeException("Model[" + values + "] is not repeatable, expect Collection or Array");
        }
        return rslt;
    }

    /**
     * Hooks with no default behavior; afterGenerate is not called for skipped contexts.
     */
    protected void beforeGenerate(CodeContext ctx){
    }

    protected void afterGenerate(CodeContext ctx){
    }

    /**
     * Output encoding used by FileCodeGenerator when writing; subclasses may override it.
     */
    protected String getFileEncoding() {
        return "UTF-8";
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setModelProvider(IModelProvider modelProvider) {
        this.modelProvider = modelProvider;
    }

    public void setCodeTemplate(String codeTemplate) {
        this.codeTemplate = codeTemplate;
    }

    public void setIgnoreModels(String[] ignoreModels) {
        this.ignoreModels = ignoreModels;
    }

    public void setRequireModel(boolean requireModel) {
        this.requireModel = requireModel;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    public boolean isOnce() {
        return once;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isAlways() {
        return always;
    }

    public void setAlways(boolean always) {
        this.always = always;
    }

    public boolean getGlobalOnce() {
        return globalOnce;
    }

    public void setGlobalOnce(boolean globalOnce) {
        this.globalOnce = globalOnce;
    }

    protected boolean isSkip(CodeContext ctx){
        if (StringUtils.hasText(skip)) {
            // The skip text is resolved against the context map before converting to boolean, so
            // it can differ per context; a blank or null skip never skips.
            return ValueUtils.convert(PlaceHolderHelper.replace(skip, ctx.getCtxMap()), boolean.class);
        }
        return false;
    }
}
