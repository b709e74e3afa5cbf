/*
 * Setters for a search string, a column name and a table name.
 */
package beldevan.cdigitalunachi.core.interfaces;

public interface ISearch {

       void setSearch(String search);

       void setColumnName(String columnName);

       void setTableName(String tableName);

}
