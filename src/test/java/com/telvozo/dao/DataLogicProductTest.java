/*
 * Checks DataLogicProduct on a fresh session: each test seeds rows with SQL and then calls init.
 * The tests cover adding products and categories with trimmed, case-insensitive matching, and
 * updating a product instead of duplicating it. They also read supplements and carte dishes, and
 * record, validate, update and delete purchases (Course).
 */
package com.telvozo.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.Course;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.UserInfo;

import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Products, catalogue reads and purchases (courses) of DataLogicProduct. */
class DataLogicProductTest {

    /**
     * Runs the seed statements before init, so the DAO starts on a database that already holds
     * them.
     */
    private DataLogicProduct dl(String... sql) throws Exception {
        Session s = TestSupport.session();
        try (Statement st = s.getConnection().createStatement()) {
            for (String q : sql) {
                st.execute(q);
            }
        }
        DataLogicProduct dl = new DataLogicProduct();
        dl.init(s);
        return dl;
    }

    /**
     * Every product built here has tax category "001" and quantity 3, so only code, name, price
     * and category vary between calls.
     */
    private static ProductInfoExt product(String code, String name, double price, int category) {
        ProductInfoExt p = new ProductInfoExt();
        p.setCode(code);
        p.setName(name);
        p.setPriceSell(price);
        p.setCategoryid(category);
        p.setTaxcategoryid("001");
        p.setQuantity(3);
        return p;
    }

    @Test
    void productsAreAddedWithTheirCategoryAndRead() throws Exception {
        DataLogicProduct dl = dl();
        CategoryInfo cat = dl.addCategory(new CategoryInfo(0, "Boissons"));
        // Looking up "boissons" finds "Boissons", so category names match regardless of case.
        assertEquals(cat.getID(), dl.getCategoryInfoByName("boissons").getID());
        // The code and name are padded with spaces, and the reads below return them trimmed as
        // "C1" and "Cola".
        int id = dl.addOrUpdateProductIfExist(product(" C1 ", " Cola ", 2.5, cat.getID())).getID();
        // The shared statement is closed once the add returns.
        assertTrue(dl.pstmt.isClosed());

        ProductInfoExt p = dl.getProductInfo(id);
        assertEquals("C1", p.getCode());
        assertEquals("Cola", p.getName());
        assertEquals(2.5, p.getPriceSell());
        assertEquals(cat.getID(), p.getCategoryid());
        assertEquals(3, p.getQuantity());
        assertEquals(id, dl.getProductInfoByName("Cola").getID());
    }

    @Test
    void productOfTheSameCodeOrNameIsUpdatedNotAdded() throws Exception {
        DataLogicProduct dl = dl("INSERT INTO PRODUCTS (CODE, NAME, PRICESELL) VALUES ('C1', 'Cola', 2)");
        // The seeded row has id 1. The same code "C1" with a new name updates that row.
        assertEquals(1, dl.addOrUpdateProductIfExist(product("C1", "Coca", 3, 0)).getID());
        // A new code with a name that differs from the stored "Coca" only in case also updates row
        // 1, and replaces its code with C2 and its price with 4.
        assertEquals(1, dl.addOrUpdateProductIfExist(product("C2", "COCA", 4, 0)).getID());
        assertEquals("C2", dl.getProductInfo(1).getCode());
        assertEquals(4, dl.getProductInfo(1).getPriceSell());
        // With neither the code nor the name matching, a new row is inserted and gets id 2.
        assertEquals(2, dl.addOrUpdateProductIfExist(product("C3", "Fanta", 1, 0)).getID());
    }

    @Test
    void supplementsCartesAndPlatsAreRead() throws Exception {
        // Steak gets id 1 and Burger id 2. Supplement 1 is linked to Burger and holds the item
        // Mayo, and carte 1 lists Burger at 10.5 instead of its own 12.
        DataLogicProduct dl = dl("INSERT INTO PRODUCTS (NAME, PRICESELL) VALUES ('Steak', 9), ('Burger', 12)",
                "INSERT INTO SUPPLEMENT (NAME, PRINTER) VALUES ('Sauces', 4)", "INSERT INTO ITEM_SUPPLEMENTS (ID_ITEM, ID_SUPPLEMENT) VALUES (2, 1)",
                "INSERT INTO SUPPLEMENT_ITEM (NAME, PRICE, ID_SUPPLEMENT) VALUES ('Mayo', 0.5, 1)",
                "INSERT INTO CARTE (NAME, SIZECARTE) VALUES ('Midi', 2)", "INSERT INTO CARTE_ITEM (ID_CARTE, ID_ITEM, PRICE) VALUES (1, 2, 10.5)");
        // getSuppelementById returns the supplement item Mayo, while getSupplementByID returns the
        // supplement group.
        assertEquals("Mayo", dl.getSuppelementById(1).getName());
        assertNotNull(dl.getSupplementByID(1));
        assertNotNull(dl.getCarteById(1));
        ProductInfoExt plat = dl.getProductPlatById(1, 2);
        assertEquals("Burger", plat.getName());
        // The dish takes the carte's price, 10.5, not the product's 12.
        assertEquals(10.5, plat.getPriceSell());
        // Steak (id 1) is not on carte 1, so null comes back.
        assertNull(dl.getProductPlatById(1, 1));
    }

    @Test
    void purchasesAreRecordedValidatedAndRemoved() throws Exception {
        DataLogicProduct dl = dl();
        UserInfo cashier = new UserInfo("1", "Caissier");
        // Two purchases, one priced 12.0 and one priced 0.0, both by the same cashier.
        for (Object[] c : new Object[][]{{"Pain", 12.0}, {"Lait", 0.0}}) {
            Course course = new Course(0, (String) c[0], 2, (Double) c[1], null, null);
            course.setUser(cashier);
            dl.addCource(course);
        }
        List<Course> today = dl.getCourseByDate(new Date());
        assertEquals(2, today.size());
        // getCourseByDate matches on the day, so a date one day earlier finds none of today's
        // purchases.
        assertEquals(0, dl.getCourseByDate(new Date(System.currentTimeMillis() - 86400000L)).size());

        List<Course> valid = dl.getCourses();
        // Only Pain is listed, with its validation date and its user filled in, so the zero-priced
        // Lait is left out.
        assertEquals(1, valid.size());
        assertEquals("Pain", valid.get(0).getProduct());
        assertEquals(12, valid.get(0).getPrice());
        assertNotNull(valid.get(0).getDate_validation());
        assertEquals("Caissier", valid.get(0).getUser().getName());

        Course lait = today.stream().filter(c -> c.getProduct().equals("Lait")).findFirst().get();
        // After Lait gets a price of 5.4 and a validation date, getCourses lists both purchases.
        dl.updateCource(new Course(lait.getId(), "Lait", 6, 5.4, new Date(), null));
        assertEquals(2, dl.getCourses().size());
        dl.deleteCource(valid.get(0));
        assertEquals("Lait", dl.getCourses().get(0).getProduct());
        // Deleting Pain leaves Lait as the only purchase in both lists.
        assertEquals(1, dl.getCourseByDate(new Date()).size());
    }
}
