/*
 * Maps the OrmLib table, whose only column is an integer id that ORMLite fills in as each row is
 * inserted.
 */
package melnevex.lib.data.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored library that issues (MagazineIssueInfo rows) belong to.
 */
@DatabaseTable(tableName = "OrmLib")
public class OrmLib {
    @DatabaseField(generatedId = true)
    private int id;
}
