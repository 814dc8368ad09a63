/*
 * Answers permission questions by joining users to the permissions of their role. Both queries
 * share one FROM and WHERE fragment whose first placeholder is the permission.
 */
package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.BeanFactoryDataSingle;

import java.util.List;

/** Users and the permissions their role gives (ROLE_PERMISSIONS). */
public class DataLogicAdmin extends BeanFactoryDataSingle {

    /**
     * The permission placeholder comes first, so values of any condition appended later bind after
     * it.
     */
    private static final String WITH_PERMISSION = "FROM PEOPLE P JOIN ROLE_PERMISSIONS R ON R.ROLE = P.ROLE WHERE R.PERMISSION = ?";

    protected Session s;

    @Override
    public void init(Session s) {
        this.s = s;
    }

    public boolean hasPermission(String userId, String permission) throws BasicException {
        // A count above zero means the user's role holds the permission; values bind in SQL order,
        // the permission and then the user id.
        return (Double) DataLogicSales.find(s, "SELECT COUNT(*) " + WITH_PERMISSION + " AND P.ID = ?", DataLogicSales.NUMBER, permission, userId) > 0;
    }

    public List<User> getUsersHavingPermission(String permission) throws BasicException {
        // COALESCE turns a missing email into an empty string, so these User objects get a
        // non-null email; rows are ordered by P.ID.
        return DataLogicSales.list(s, "SELECT P.ID, P.NAME, COALESCE(P.EMAIL, ''), P.ROLE " + WITH_PERMISSION + " ORDER BY P.ID", User.getSerializerRead(), permission);
    }
}
