// Stand-in for LitePal 1.x ClusterQuery: the where(...).order(...).find(Class) chain of DataSupport.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    String[] conditions;
    String orderBy;

    ClusterQuery() {
    }

    /** An SQL ORDER BY term such as "FIRST_ZH_CHAR ASC". */
    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy);
    }
}
