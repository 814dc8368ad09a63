/*
 * Reads and writes products, categories, supplements, cartes and courses through PreparedSentence
 * objects built on the inherited `s`, using JDBC directly only where an insert must return its
 * generated key. Product, category and course readers reuse a base SELECT held in a field and
 * append their own WHERE clause. addOrUpdateProductIfExist chains a name-or-code lookup into
 * either addProductLessParams or updateProductLessPrams. Courses move through insert, edit,
 * validation and soft delete, and are read back either by creation day or as the list of valid,
 * open, non-removed rows with their user attached.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerWriteInteger;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.SerializerWriteString;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CarteInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.Course;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

public class DataLogicProduct extends DataLogicSales {

    /**
     * Base product SELECT, filled in by the constructor and shared by getProductInfo,
     * getProductInfoByName and getProductInfoByNameOrCode. It ends with a space so callers can
     * append "WHERE ..." directly.
     */
    protected String requestProducts;
    protected String requestSuppItem;
    /**
     * Base category SELECT. order_category is wrapped in AppLocal.SQLFunction with 0 as second
     * argument, like the other wrapped columns in this class. getCategoryInfoByName appends its
     * WHERE clause after this.
     */
    protected String requestCategory =  "SELECT DISTINCT C.ID, C.NAME, C.path, C.TEXTTIP, C.CATSHOWNAME, C.color, " + AppLocal.SQLFunction + "(C.order_category, 0) as order_category,"
            + " C.REF_WEB, C.removed, C.hidden, C.TAXEMP, C.TAXLV, C.TAXSP, C.APPLY_DISCOUNT " +
            "FROM CATEGORIES C ";
    /**
     * Base course SELECT shared by getCourseByDate and getCourses; both append WHERE conditions on
     * REMOVED and other flags.
     */
    protected String requestCourse = "SELECT C.ID, C.PRODUCT, C.UNITS, C.PRICE, C.VALID, C.CREATED, C.DATE_VALIDATION, C.USER_OPERATOR " +
            "FROM COURSES C ";

    /**
     * Creates a new instance of DataLogicProduct
     */
    public DataLogicProduct() throws SQLException {
        super();
        // Column order here is the order the rows are handed to
        // SupplementItemInfo.getSerializerRead(), so adding or moving a column means changing that
        // reader too.
        this.requestSuppItem = "SELECT S.id, S.name, S.price, S.price2, S.price3, S.price_junior, S.price_senior, S.price_mega, S.id_supplement,"
                + " S.many_size, S.path, S.price_size1, S.price_size2, S.price_size3, S.REF_WEB, S.removed, S.order_item, S.HIDDEN_BORNE FROM SUPPLEMENT_ITEM S ";


        // Several columns are wrapped in AppLocal.SQLFunction with a fallback: -1 for printer,
        // printerLabel and display_kitchen, '001' for TAXEMP and TAXLV. The column list must stay
        // in step with ProductInfoExt.getSerializerRead() and with the copy written out in
        // getProductPlatById.
        this.requestProducts = "SELECT P.ID, P.CODE, P.NAME, P.PRICEBUY, P.PRICESELL, P.CATEGORY, P.TAXCAT, P.path, P.order_item, P.price_type"
                + ", P.sp, P.emp, P.lv, P.price_sp, P.price_emp, P.price_lv, P.price_junior, P.price_senior, P.price_mega, P.price_sp_junior, P.price_sp_senior, P.price_sp_mega, "
                + "P.price_emp_junior, P.price_emp_senior, P.price_emp_mega, P.price_lv_junior, P.price_lv_senior, P.price_lv_mega, P.menu, P.ATTRIBUTES, P.prepared, "
                + AppLocal.SQLFunction + "(P.printer, -1) as printer, P.many_size, P.different_price, P.color, " + AppLocal.SQLFunction + "(P.TAXEMP, '001') as TAXEMP, " + AppLocal.SQLFunction + "(P.TAXLV, '001')" +
                " as TAXLV, P.label, " + AppLocal.SQLFunction + "(P.printerLabel, -1) as printerLabel, P.bar, P.terasse, P.happy_hour, P.price_bar, P.price_terasse, P.price_happy, P.price_bar_junior, P.price_bar_senior, P.price_bar_mega,"
                + " P.price_terasse_junior, P.price_terasse_senior, P.price_terasse_mega, "
                + "P.price_happy_junior, P.price_happy_senior, P.price_happy_mega, P.option_free, P.special_option, P.number_line, P.number_column, "
                + "P.max_line, P.additional_sale, P.moment_product, P.quantity, P.REF_WEB, P.removed, P.hidden, P.unit, P.weight, P.extra_unit, " 
                + AppLocal.SQLFunction + "(P.display_kitchen, -1) as display_kitchen, P.APPLY_DISCOUNT, P.PRINTER_KITCHEN, P.HIDDEN_BORNE, P.SOLD_OUT FROM PRODUCTS P ";


    }

    @Override
    public SupplementItemInfo getSuppelementById(int id_supplement) throws BasicException {

        // Looks up a supplement item by id alone, with no filter on removed, so removed items are
        // still returned.
        return (SupplementItemInfo) new PreparedSentence(s
                , this.requestSuppItem + "WHERE S.id = ? "
                , SerializerWriteInteger.INSTANCE
                , SupplementItemInfo.getSerializerRead()).find(id_supplement);
    }

    public ProductInfoExt getProductInfo(int id_product) throws BasicException {
        // Only products with removed = 0 and hidden = 0 match, so a hidden or removed product is
        // not found by id here.
        return (ProductInfoExt) new PreparedSentence(s
                , this.requestProducts + "WHERE P.removed = 0 AND P.hidden = 0 AND P.ID = ? "
                , SerializerWriteInteger.INSTANCE
                , ProductInfoExt.getSerializerRead()).find(id_product);
    }

    public final SupplementProduct getSupplementByID(int idSupplement) throws BasicException {
        // The inner join with ITEM_SUPPLEMENTS means a supplement that has no row there yields
        // nothing; free_able and separate come from the joined ITEM_SUPPLEMENTS row, the rest from
        // SUPPLEMENT.
        return (SupplementProduct) new PreparedSentence(s
                , "SELECT S.id, S.name, S.has_options, S.min_options, S.max_options, S.is_ingredient, S.is_bold, S.color,"
                + " S.number_click, S.path, S.order_name, I.free_able, I.separate, S.multiple_category, S.display_free, "
                + AppLocal.SQLFunction + "(S.printer, -1) as printer FROM SUPPLEMENT S JOIN ITEM_SUPPLEMENTS I ON S.id = I.id_supplement "
                + "WHERE S.id = ? "
                , SerializerWriteInteger.INSTANCE
                , SupplementProduct.getSerializerRead()).find(idSupplement);
    }

    public CarteInfo getCarteById(int id_carte) throws BasicException {
        // removed is selected but not filtered, so removed cartes are still returned and the
        // caller must check the flag.
        return (CarteInfo) new PreparedSentence(s
                , "SELECT id, name, sizeCarte, removed FROM CARTE  WHERE  id = ? "
                , SerializerWriteInteger.INSTANCE
                , CarteInfo.getSerializerRead()
        ).find(id_carte);
    }

    public ProductInfoExt getProductPlatById(final int id_carte, final int id_item) throws BasicException {
        // Same column list as requestProducts except that the fifth column is CARTE_ITEM.price in
        // place of PRICESELL, so the product comes back priced for the given carte. A product not
        // linked to that carte yields no row.
        return (ProductInfoExt) new PreparedSentence(s
                , "SELECT P.ID, P.CODE, P.NAME, P.PRICEBUY, C.price, P.CATEGORY, P.TAXCAT, "
                + "P.path, P.order_item, P.price_type"
                + ", P.sp, P.emp, P.lv, P.price_sp, P.price_emp, P.price_lv, P.price_junior, P.price_senior, P.price_mega,"
                + " P.price_sp_junior, P.price_sp_senior, P.price_sp_mega, "
                + "P.price_emp_junior, P.price_emp_senior, P.price_emp_mega, P.price_lv_junior, P.price_lv_senior,"
                + " P.price_lv_mega, P.menu, P.ATTRIBUTES, P.prepared, "
                + AppLocal.SQLFunction + "(P.printer, -1) as printer, P.many_size, P.different_price, P.color, " + AppLocal.SQLFunction + "(P.TAXEMP, '001') as TAXEMP, " + AppLocal.SQLFunction + "(P.TAXLV, '001')" +
                " as TAXLV, P.label, " + AppLocal.SQLFunction + "(P.printerLabel, -1) as printerLabel, P.bar, P.terasse, P.happy_hour, P.price_bar, P.price_terasse, P.price_happy, P.price_bar_junior,"
                + " P.price_bar_senior, P.price_bar_mega,"
                + " P.price_terasse_junior, P.price_terasse_senior, P.price_terasse_mega, "
                + "P.price_happy_junior, P.price_happy_senior, P.price_happy_mega, P.option_free, P.special_option, P.number_line, P.number_column, "
                + "P.max_line, P.additional_sale, P.moment_product, P.quantity, P.REF_WEB, P.removed, P.hidden, P.unit, P.weight, P.extra_unit, "
                + AppLocal.SQLFunction + "(P.display_kitchen, -1) as display_kitchen, P.APPLY_DISCOUNT, P.PRINTER_KITCHEN, P.HIDDEN_BORNE, P.SOLD_OUT FROM PRODUCTS P "
                + "JOIN CARTE_ITEM C ON  P.ID = C.id_item "
                + "WHERE P.ID = ? AND C.id_carte = ?  "
                , SerializerWriteParams.INSTANCE
                , ProductInfoExt.getSerializerRead()).find(new DataParams() {
                    @Override
                    public void writeValues() throws BasicException {
                        // Parameter indexes follow the placeholder order in the SQL, not the
                        // method's argument order: placeholder 1 is P.ID (id_item) and placeholder
                        // 2 is C.id_carte. Swapping them would search for the carte id as a
                        // product id.
                        setInt(2, id_carte);
                        setInt(1, id_item);
                    }
                });
    }

    public final CategoryInfo getCategoryInfoByName(String name) throws BasicException {
        System.out.println("__________name : " + name);

        // The name is upper-cased and compared with LIKE against UPPER(C.NAME), so the match
        // ignores case. For example "pizza" becomes "PIZZA" and matches a category named "Pizza".
        // No wildcards are added, so the match is exact unless the caller passes % or _. A null
        // name throws NullPointerException at toUpperCase.
        return (CategoryInfo) new PreparedSentence(s
                , this.requestCategory + " WHERE UPPER(C.NAME) LIKE ? and C.REMOVED=0 "
                , SerializerWriteString.INSTANCE
                , CategoryInfo.getSerializerRead()).find(name.toUpperCase());
    }

    @Override
    public CategoryInfo addCategory(CategoryInfo category) throws BasicException, SQLException {
        // Only NAME is inserted, so every other category column takes its database default.
        String SQL = "INSERT INTO CATEGORIES (NAME) VALUES (?)";

        // Raw JDBC with RETURN_GENERATED_KEYS is used so the new row's id can be read back; the
        // statement is kept in the inherited pstmt field.
        pstmt = s.getConnection().prepareStatement(SQL, Statement.RETURN_GENERATED_KEYS);
        pstmt.setString(1, category.getName());
        pstmt.executeUpdate();
        ResultSet rs = pstmt.getGeneratedKeys();
        // Stays -1 if the driver returns no generated key, and that -1 is then set as the
        // category's ID.
        int idCategory = -1;
        if (rs.next()) {
            idCategory = rs.getInt(1);
        }
        pstmt.close();

        category.setID(idCategory);
        return category;
    }

    public final ProductInfoExt addProductLessParams(ProductInfoExt product) throws BasicException, SQLException {

        // Inserts only ten columns and forces lv, sp and emp to true; every other product column
        // takes its database default.
        String SQL = "INSERT INTO PRODUCTS (CODE, NAME, PRICEBUY, PRICESELL,"
                + " CATEGORY, TAXCAT, quantity,lv,sp,emp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        pstmt = s.getConnection().prepareStatement(SQL, Statement.RETURN_GENERATED_KEYS);
        // Code and name are trimmed before insert, and a null code or name throws
        // NullPointerException here.
        pstmt.setString(1, product.getCode().trim());
        pstmt.setString(2, product.getName().trim());
        pstmt.setDouble(3, product.getPriceBuy());
        pstmt.setDouble(4, product.getPriceSell());
        pstmt.setInt(5, product.getCategoryid());
        pstmt.setString(6, product.getTaxcategoryid());
        pstmt.setDouble(7, product.getQuantity());
        pstmt.setBoolean(8, true);
        pstmt.setBoolean(9, true);
        pstmt.setBoolean(10, true);
        pstmt.executeUpdate();
        ResultSet rs = pstmt.getGeneratedKeys();
        if (rs.next()) {
            // The new id goes into the inherited id_Product field. If no key comes back, the field
            // keeps whatever value it held before, and that value is set on the product.
            this.id_Product = rs.getInt(1);
        }
        pstmt.close();
        product.setID(id_Product);
        System.out.println("_)_)_)_+_+_+_+)____+_+_+_+______+_+_+ " + id_Product);

        return product;
    }

    public final ProductInfoExt getProductInfoByName(String name) throws BasicException {
        // Exact equality on P.NAME, unlike getProductInfoByNameOrCode, and only for products that
        // are neither removed nor hidden.
        return (ProductInfoExt) new PreparedSentence(s
                , this.requestProducts + "WHERE P.removed = 0 AND P.hidden = 0 AND P.NAME = ? "
                , SerializerWriteString.INSTANCE
                , ProductInfoExt.getSerializerRead()).find(name);
    }

    public ProductInfoExt getProductInfoByNameOrCode(final String name, final String code) throws BasicException {

        // Matches a non-removed, non-hidden product whose upper-cased name is LIKE the upper-cased
        // trimmed name, or whose CODE equals the trimmed code. For example name "Cola" with code
        // "C1" matches a product named "COLA" or one coded "C1". There is no ORDER BY, so when
        // several rows match, which one comes first is up to the database.
        List<ProductInfoExt> list = (List<ProductInfoExt>) new PreparedSentence(s
                , this.requestProducts + "WHERE P.removed = 0 AND P.hidden = 0 AND ( UPPER(P.NAME) like UPPER(?) OR P.CODE = ? )"
                , SerializerWriteParams.INSTANCE
                , ProductInfoExt.getSerializerRead()).list(new DataParams() {

                    @Override
                    public void writeValues() throws BasicException {
                        setString(1, name.trim());
                        setString(2, code.trim());
                    }

                });

        // Returns only the first match, or null when nothing matches.
        if (list != null && !list.isEmpty()) {
            System.out.println("___________________________________________ size products :" + list.size());
            return list.get(0);
        } else {
            return null;
        }

    }

    public ProductInfoExt addOrUpdateProductIfExist(ProductInfoExt product) throws BasicException, SQLException {
        // The lookup ignores removed and hidden products, so a removed product with the same name
        // or code leads to a new insert rather than an update.
        ProductInfoExt productDb = getProductInfoByNameOrCode(product.getName(), product.getCode());
        if (productDb == null) {
            return addProductLessParams(product);
        } else {
            System.out.println("+++++++++++++++++++++++ " + productDb.getName());
            // Copying the existing row's ID onto the incoming product is what makes the following
            // UPDATE target that row.
            product.setID(productDb.getID());
            return updateProductLessPrams(product);
        }
    }

    /**
     * Overwrites name, code, both prices, category, tax category and quantity on the row whose ID
     * is product.getID(), and leaves every other column as it was, including lv, sp and emp. The
     * same product object is returned.
     */
    public ProductInfoExt updateProductLessPrams(final ProductInfoExt product) throws BasicException {
        new PreparedSentence(s
                , "UPDATE PRODUCTS SET name = ? , code = ? , PRICEBUY =?, PRICESELL  =?, "
                + "CATEGORY  =?, TAXCAT =?, quantity =?  WHERE ID = ? "
                , SerializerWriteParams.INSTANCE).exec(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setString(1, product.getName().trim());
                setString(2, product.getCode().trim());
                setDouble(3, product.getPriceBuy());
                setDouble(4, product.getPriceSell());
                setInt(5, product.getCategoryid());
                setString(6, product.getTaxCategoryID());
                setDouble(7, product.getQuantity());
                setInt(8, product.getID());
            }
        });

        return product;
    }

    //Courses
    public void addCource(final Course course) throws BasicException {
        // A course with a nonzero price is inserted already valid, stamped with the current time.
        // For example, price 2.5 gives VALID true and DATE_VALIDATION set to now. With price 0,
        // VALID and DATE_VALIDATION are left to their column defaults until a later update gives
        // it a price.
        if (course.getPrice() != 0) {

            new PreparedSentence(s, "INSERT INTO COURSES (PRODUCT, UNITS, PRICE, VALID, DATE_VALIDATION, USER_OPERATOR) VALUES (?, ?, ?, ?, ?, ?)"
                    , SerializerWriteParams.INSTANCE).exec(new DataParams() {
                        @Override
                        public void writeValues() throws BasicException {
                            setString(1, course.getProduct());
                            setDouble(2, course.getUnit());
                            setDouble(3, course.getPrice());
                            setBoolean(4, Boolean.TRUE);
                            setTimestamp(5, new Date());
                            // course.getUser() must be set, or this throws NullPointerException
                            // while the parameters are written.
                            setString(6, course.getUser().getId());
                        }

                    });
        } else {
            // Same insert without VALID and DATE_VALIDATION, for a course whose price is still 0.
            new PreparedSentence(s, "INSERT INTO COURSES (PRODUCT, UNITS, PRICE, USER_OPERATOR) VALUES (?, ?, ?, ?)"
                    , SerializerWriteParams.INSTANCE).exec(new DataParams() {
                        @Override
                        public void writeValues() throws BasicException {
                            setString(1, course.getProduct());
                            setDouble(2, course.getUnit());
                            setDouble(3, course.getPrice());
                            setString(4, course.getUser().getId());
                        }

                    });

        }
    }

    public void updateCource(final Course course) throws BasicException {

        // Updates product, units and price by ID; validity is handled separately after this
        // statement.
        new PreparedSentence(s, "UPDATE COURSES SET PRODUCT = ?, UNITS = ?, PRICE = ? WHERE ID = ?"
                , SerializerWriteParams.INSTANCE).exec(new DataParams() {
                    @Override
                    public void writeValues() throws BasicException {
                        setString(1, course.getProduct());
                        setDouble(2, course.getUnit());
                        setDouble(3, course.getPrice());
                        setInt(4, course.getId());
                    }

                });

        // A nonzero price after the edit also marks the course valid, using the validation date
        // the course object carries rather than the current time.
        if (course.getPrice() != 0) {
            validCource(course);
        }
    }

    public void validCource(final Course course) throws BasicException {

        // Sets VALID = 1 and takes DATE_VALIDATION from the course object, so the caller must set
        // that date before calling.
        new PreparedSentence(s, "UPDATE COURSES SET VALID = 1, DATE_VALIDATION = ? WHERE ID = ?"
                , SerializerWriteParams.INSTANCE).exec(new DataParams() {
                    @Override
                    public void writeValues() throws BasicException {
                        setTimestamp(1, course.getDate_validation());
                        setInt(2, course.getId());
                    }

                });
    }

    public void deleteCource(final Course course) throws BasicException {

        // Soft delete: the row stays in COURSES with REMOVED = 1, and both course readers here
        // skip it through their REMOVED = 0 filter.
        new PreparedSentence(s, "UPDATE COURSES SET REMOVED = 1 WHERE ID = ?"
                , SerializerWriteParams.INSTANCE).exec(new DataParams() {
                    @Override
                    public void writeValues() throws BasicException {
                        setInt(1, course.getId());
                    }

                });
    }

    public List<Course> getCourseByDate(final java.util.Date date_course) throws BasicException {
        // The deprecated Date getters read the date in the local time zone. getMonth() is
        // zero-based and getYear() counts from 1900, so a getMonth() of 0 becomes 1 and a
        // getYear() of n becomes n + 1900, matching what SQL MONTH and YEAR return.
        final int day = date_course.getDate();
        final int month = date_course.getMonth() + 1;
        final int year = date_course.getYear() + 1900;

        return (List<Course>) new PreparedSentence(s
                , this.requestCourse + " WHERE C.REMOVED = 0 AND YEAR(C.CREATED) = ? AND MONTH(C.CREATED) = ? AND DAY(C.CREATED) = ?"
                , SerializerWriteParams.INSTANCE
                , Course.getSerializerRead()).list(new DataParams() {

                    @Override
                    public void writeValues() throws BasicException {
                        setInt(1, year);
                        setInt(2, month);
                        setInt(3, day);
                    }

                });
    }

    public List<Course> getCourses() throws BasicException {
        // No parameters are bound, so the write serializer is null. Only rows that are valid, not
        // closed and not removed are listed.
        List<Course> courses = (List<Course>) new PreparedSentence(s
                , this.requestCourse + "WHERE C.VALID = 1 AND C.CLOSED = 0 AND C.REMOVED = 0 "
                , null
                , Course.getSerializerRead()).list();
        // Runs one getUserInfo call per course that has a user id. Courses with a null id_user are
        // returned without a user set here.
        for (Course course : courses) {
            if (course.getId_user() != null)
                course.setUser(getUserInfo(course.getId_user()));

        }
        return courses;
    }

}
