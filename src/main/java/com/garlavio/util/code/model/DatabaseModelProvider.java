/*
 * Reads table, column and primary-key metadata over JDBC and turns it into POBean models for the
 * parent provider. getPOList opens one connection, resolves the catalog and schema, and hands the
 * metadata to getModels. getModels keeps the tables accepted by the table pattern, builds their
 * fields through getFields and getPks, and then attaches the one-to-one and one-to-many related
 * tables that the pattern declares. Table names are compared in lower case throughout because
 * drivers differ in the case they report.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.odianyun.db.dao.mapper.ColumnMapper;
import com.odianyun.db.dao.mapper.TableMapper;
import com.odianyun.db.sql.DBConfig;
import com.odianyun.db.sql.SQLExecutor;
import com.odianyun.util.exception.ExceptionUtils;
import com.odianyun.util.io.Closer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class DatabaseModelProvider extends POModelProvider {
	
	private TableMapper tableMapper;
	
	private ColumnMapper columnMapper;
	
	private String tablePattern;
	
	private String columnPattern;
	
	private DataSource dataSource;
	
	private String jdbcDriver;
	
	private String jdbcUrl;
	
	private String jdbcUsername;
	
	private String jdbcPassword;
	
	/**
	 * Stays null until set to non-blank text or read from the first connection; after that it is
	 * reused on every later call.
	 */
	private String catalog;
	
	private String schemaPattern;
	
	/**
	 * Set once reading the catalog from a connection throws, so later calls leave catalog null
	 * instead of retrying.
	 */
	private boolean notSupportedCatalog;
	
	private boolean notSupportedSchema;

	@Override
	protected List<POBean> getPOList() {
		SQLExecutor exec = createSQLExecutor();
		Connection conn = null;
		
		try {
			conn = exec.getConnection();
			
			DatabaseMetaData dbmd = conn.getMetaData();
			// A catalog or schema set by the caller wins; otherwise the connection's current one
			// is used. Any Throwable, such as a driver that lacks the method or rejects the call,
			// only sets the flag, and metadata is then queried with null, which JDBC treats as not
			// narrowing the search.
			if (catalog == null && !notSupportedCatalog) {
				try {					
					catalog = conn.getCatalog();
				}
				catch (Throwable t) {
					notSupportedCatalog = true;
				}
			}
			if (schemaPattern == null && !notSupportedSchema) {
				try {					
					schemaPattern = conn.getSchema();
				}
				catch (Throwable t) {
					notSupportedSchema = true;
				}
			}
			// Both parsers are rebuilt on every call from the configured pattern strings.
			TablePatternParser tableParser = new TablePatternParser(tablePattern, "Table"); 
			PatternParser columnParser = new PatternParser(columnPattern, "Column"); 
			
			return getModels(dbmd, tableParser, columnParser);
		} catch (Exception e) {
			// wrap2Runtime must yield an unchecked throwable, which is why getPOList needs no
			// throws clause.
			throw ExceptionUtils.wrap2Runtime(e);
		}
		finally {
			// Runs on both the success and the failure path, after the metadata result sets have
			// been closed inside getModels.
			Closer.close(conn);
		}
	}
	
	private List<POBean> getModels(DatabaseMetaData dbmd, TablePatternParser tableParser, PatternParser columnParser) throws Exception {
		ResultSet rs = null;
		try {
			Map<String, POBean> poModels = Maps.newLinkedHashMap();
			
			// Lists only objects of type TABLE, so views are left out. Every table is recorded,
			// whether or not it matches, because related tables are looked up in tableCommMap
			// later.
			rs = dbmd.getTables(catalog, schemaPattern, null, new String[] {"TABLE"});
			
			Map<String, String[]> tableCommMap = Maps.newHashMap();
			while (rs.next()) {
				String table = rs.getString("TABLE_NAME");
				String comment = rs.getString("REMARKS");
				
				//jdbc不同驱动和数据库存在差异，统一为小写进行比对处理
				tableCommMap.put(table.toLowerCase(), new String[] {table, comment});
			}
			
			Map<String, POBean> poBeanMap = Maps.newHashMap();
			// tableCommMap is a HashMap, so the order of models in the result follows its
			// iteration, not the order the driver returned.
			for (Map.Entry<String, String[]> entry : tableCommMap.entrySet()) {
				String tableLowerCase = entry.getKey();
				String table = entry.getValue()[0];
				String comment = entry.getValue()[1];
				
				//jdbc不同驱动和数据库存在差异，统一为小写进行比对处理
				if (matches(tableLowerCase, tableParser)) {
					String modelName = tableMapper.tableName2EntityName(table);
					
					POBean model = new POBean(modelName, table, comment);
					model.setFields(getFields(modelName, dbmd, table, columnParser));
					// poModels and poBeanMap hold the same model under the same lowercase key.
					// poModels becomes the result, while poBeanMap is only for resolving relation
					// owners.
					poModels.put(model.getTable().toLowerCase(), model);
					poBeanMap.put(table.toLowerCase(), model);
				}
			}
			
			// Each relation's owner table must have matched the pattern, or the assertion fails
			// with the misconfigured table name. The related table only needs to exist.
			for (TablePatternParser.Rel rel : tableParser.getOneToOneList()) {
				POBean model = poBeanMap.get(rel.getTable().toLowerCase());
				Assert.notNull(model, "tablePattern配置错误:" + rel.getTable());
				
				RelPOBean relModel = getRelModel(model, dbmd, columnParser, tableCommMap, rel);
				if (model instanceof RelPOBean) {
					((RelPOBean)model).getMainBean().getRelOneList().add(relModel);
				}
				else {
					model.getRelOneList().add(relModel);
				}
				// If the related table also matched on its own, this replaces its plain model
				// under the same key. The LinkedHashMap keeps the earlier position, so the
				// relation model takes the place of the plain one rather than appearing twice.
				poModels.put(relModel.getTable().toLowerCase(), relModel);
			}
			
			for (TablePatternParser.Rel rel : tableParser.getOneToManyList()) {
				POBean model = poBeanMap.get(rel.getTable().toLowerCase());
				Assert.notNull(model, "tablePattern配置错误:" + rel.getTable());
				
				RelPOBean relModel = getRelModel(model, dbmd, columnParser, tableCommMap, rel);
				if (model instanceof RelPOBean) {
					((RelPOBean)model).getMainBean().getRelManyList().add(relModel);
				}
				else {					
					model.getRelManyList().add(relModel);
				}
				poModels.put(relModel.getTable().toLowerCase(), relModel);
			}
			
			return new ArrayList<>(poModels.values());
		}
		finally {
			Closer.close(rs);
		}
	}

	/**
	 * Builds the model for the related side of a relation from its real-cased name and remarks in
	 * tableCommMap. It links the owner's key field to the related table's key field.
	 */
	private RelPOBean getRelModel(POBean model, DatabaseMetaData dbmd, PatternParser columnParser, Map<String, String[]> tableCommMap, TablePatternParser.Rel rel)
			throws Exception {
		String[] tm = tableCommMap.get(rel.getRelTable().toLowerCase());
		Assert.notNull(tm, "tablePattern配置错误:" + rel.getRelTable());
		
		String table = tm[0];
		String comment = tm[1];
		
		String modelName = tableMapper.tableName2EntityName(rel.getRelTable());
		
		List<FieldBean> fields = getFields(modelName, dbmd, table, columnParser);
		
		// Keys are matched ignoring case. If either key column was dropped by the column pattern
		// or does not exist, get() throws NoSuchElementException.
		FieldBean mainField = model.getFields().stream().filter(f -> f.getColumn().equalsIgnoreCase(rel.getKey())).findFirst().get();
		FieldBean relField = fields.stream().filter(f -> f.getColumn().equalsIgnoreCase(rel.getRelKey())).findFirst().get();
		
		RelPOBean relModel = new RelPOBean(model, mainField, relField, modelName, table, comment);
		
		relModel.setFields(fields);
		return relModel;
	}

	private List<FieldBean> getFields(String modelName, DatabaseMetaData dbmd, String table, PatternParser columnParser) throws Exception {
		ResultSet rs = null;
		try {
			List<FieldBean> rslt = Lists.newArrayList();
			List<String> pks = getPks(dbmd, table);
			
			// A null column pattern asks for every column of the table. Filtering happens below
			// through the column parser.
			rs = dbmd.getColumns(catalog, schemaPattern, table, null);
			while (rs.next()) {
				String column = rs.getString("COLUMN_NAME");
				String comment = rs.getString("REMARKS");
				int dataType = rs.getInt("DATA_TYPE");
				String nullable = rs.getString("IS_NULLABLE");
				int columnSize = rs.getInt("COLUMN_SIZE");
				// getInt returns 0 when the driver reports SQL NULL, so columns with no scale get
				// precision 0.
				int decimalDigits = rs.getInt("DECIMAL_DIGITS");
				
				String fieldName = columnMapper.column2Field(table, column);
				// Columns the parser marks as public are kept even when the column pattern rejects
				// them, and they are flagged as common on the field.
				boolean isCommon = columnParser.isPublic(column.toLowerCase());
				if (matches(column.toLowerCase(), columnParser) || isCommon) {
					String typeFullName = TypeMapping.getTypeFullName(dataType);
					
					FieldBean field = new FieldBean(fieldName, column, typeFullName, StringUtils.trimAllWhitespace(comment));
					// Exact, case-sensitive compare, relying on getPrimaryKeys and getColumns
					// reporting names in the same case.
					field.setPrimaryKey(pks.contains(column));
					// Only "YES" marks a column nullable; "NO" and the empty string the driver
					// uses for unknown both make the field required.
					field.setNullable("YES".equals(nullable));
					field.setSize(columnSize);
					field.setPrecision(decimalDigits);
					field.setTable(table);
					field.setModelName(modelName);
					field.setCommon(isCommon);
					
					rslt.add(field);
				}
			}
			
			return rslt;
		}
		finally {
			Closer.close(rs);
		}
	}
	
	private List<String> getPks(DatabaseMetaData dbmd, String table) throws Exception {
		ResultSet rs = null;
		List<String> pks = Lists.newArrayList();
		try {
			rs = dbmd.getPrimaryKeys(catalog, schemaPattern, table);
			while (rs.next()) {
				String column = rs.getString("COLUMN_NAME");
				pks.add(column);
			}
			
			return pks;
		}
		finally {
			Closer.close(rs);
		}
	}
	
	private boolean matches(String item, PatternParser parser) {
		return parser.isMatches(item);
	}
	
	/**
	 * A configured DataSource takes precedence; the four jdbc properties are used only when no
	 * DataSource is set.
	 */
	private SQLExecutor createSQLExecutor() {
		if (dataSource != null) {
			return new SQLExecutor(dataSource);
		}
		
		return new SQLExecutor(createDBConfig());
	}
	
	private DBConfig createDBConfig() {
		DBConfig cfg = new DBConfig();
		cfg.setDriver(jdbcDriver);
		cfg.setUrl(jdbcUrl);
		cfg.setUsername(jdbcUsername);
		cfg.setPassword(jdbcPassword);
		
		return cfg;
	}

	public String getTablePattern() {
		return tablePattern;
	}

	public void setTablePattern(String tablePattern) {
		this.tablePattern = tablePattern;
	}

	public String getColumnPattern() {
		return columnPattern;
	}

	public void setColumnPattern(String columnPattern) {
		this.columnPattern = columnPattern;
	}

	public TableMapper getTableMapper() {
		return tableMapper;
	}

	public void setTableMapper(TableMapper tableMapper) {
		this.tableMapper = tableMapper;
	}

	public ColumnMapper getColumnMapper() {
		return columnMapper;
	}

	public void setColumnMapper(ColumnMapper columnMapper) {
		this.columnMapper = columnMapper;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getJdbcUsername() {
		return jdbcUsername;
	}

	public void setJdbcUsername(String jdbcUsername) {
		this.jdbcUsername = jdbcUsername;
	}

	public String getJdbcPassword() {
		return jdbcPassword;
	}

	public void setJdbcPassword(String jdbcPassword) {
		this.jdbcPassword = jdbcPassword;
	}

	public String getCatalog() {
		return catalog;
	}

	/**
	 * Blank or null input is ignored, so the catalog stays unset and is read from the connection
	 * on the next getPOList call.
	 */
	public void setCatalog(String catalog) {
		if (StringUtils.hasText(catalog)) {			
			this.catalog = catalog;
		}
	}

	public String getSchemaPattern() {
		return schemaPattern;
	}

	/**
	 * As with the catalog, blank input leaves the schema to be read from the connection.
	 */
	public void setSchemaPattern(String schemaPattern) {
		if (StringUtils.hasText(schemaPattern)) {
			this.schemaPattern = schemaPattern;
		}
	}
	
}
