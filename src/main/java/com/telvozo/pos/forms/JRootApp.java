/*
 * A Swing panel that embeds one JavaFX panel and swaps whole FXML screens into it, while also
 * serving as the application's view and user view. getBean builds each data bean by reflection the
 * first time it is asked for, caches it under its class name and returns the object its factory
 * yields; the typed getters for items, sales and stats all go through it. Screens are loaded on
 * the FX thread through Platform.runLater: load parses the FXML, sizes a Scene to the screen, adds
 * stylesheets, installs the scene in the shared JFXPanel and returns the controller.
 */
package com.telvozo.pos.forms;

import com.telvozo.controllers.CaisseController;
import com.telvozo.controllers.RootAppController;
import com.telvozo.controllers.borne.MainController;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.admin.User;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javax.swing.JPanel;

/** The root panel of the till window: holds the FX screens and the data beans. */
public class JRootApp extends JPanel implements AppView, AppUserView {

    private final AppConfig config;
    private final Session session;
    /**
     * Bean cache keyed by the class name given to getBean; only the synchronized getBean touches
     * it.
     */
    private final Map<String, Object> beans = new HashMap<>();
    private final JFXPanel fxPanel = new JFXPanel();
    /**
     * Set on the FX thread by showRoot and read by exit.
     */
    private RootAppController rootController;

    public JRootApp(AppConfig config, Session session) {
        super(new BorderLayout());
        this.config = config;
        this.session = session;
        add(fxPanel, BorderLayout.CENTER);
    }

    public Session getSession() {
        return session;
    }

    @Override
    public AppProperties getProperties() {
        return config;
    }

    @Override
    public AppUserView getAppUserView() {
        return this;
    }

    @Override
    public User getUser() {
        return AppLocal.user;
    }

    /** Creates a bean once by its class name; data beans get the session, the others this view. */
    @Override
    public synchronized Object getBean(String beanfactory) throws BeanFactoryException {
        Object bean = beans.get(beanfactory);
        if (bean == null) {
            try {
                // Needs an accessible no-argument constructor; a missing class or constructor ends
                // up as a ReflectiveOperationException.
                bean = Class.forName(beanfactory).getDeclaredConstructor().newInstance();
                if (bean instanceof BeanFactoryDataSingle) {
                    ((BeanFactoryDataSingle) bean).init(session);
                } else if (bean instanceof BeanFactoryApp) {
                    ((BeanFactoryApp) bean).init(this);
                }
                // The instance must be a BeanFactory, otherwise the ClassCastException is wrapped
                // below; what gets cached and returned is the object its getBean yields, not the
                // factory itself.
                bean = ((BeanFactory) bean).getBean();
            } catch (ReflectiveOperationException | ClassCastException e) {
                // The class name becomes the message; nothing is cached, so a later call tries
                // again.
                throw new BeanFactoryException(beanfactory, e);
            }
            // Stored only after init and the factory call have both succeeded.
            beans.put(beanfactory, bean);
        }
        return bean;
    }

    public DataLogicItems getM_dlItems() {
        return (DataLogicItems) getBean("com.telvozo.dao.DataLogicItems");
    }

    public DataLogicSales getM_dlSales() {
        return (DataLogicSales) getBean("com.telvozo.dao.DataLogicSales");
    }

    public DataLogicStats getM_dlStats() {
        return (DataLogicStats) getBean("com.telvozo.dao.DataLogicStats");
    }

    public JFXPanel getFxPanel() {
        return fxPanel;
    }

    /**
     * Must run on the FX thread; it replaces whatever scene the shared panel held, and the
     * controller comes back through an unchecked cast to the type the caller expects.
     */
    private <T> T load(String fxml, String... styles) throws java.io.IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource(fxml));
        Parent root = loader.load();
        // The scene takes the full screen dimension, not the window's current size.
        Scene scene = new Scene(root, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
        for (String style : styles) {
            scene.getStylesheets().add(style);
        }
        fxPanel.setScene(scene);
        return loader.getController();
    }

    /** The root screen: logo, manager and cashier buttons; its init runs the automatic closings. */
    public void showRoot() {
        // Failures on the FX thread are only logged, so callers of the show methods never see
        // them.
        Platform.runLater(() -> {
            try {
                rootController = load("/fxml/root.fxml", "/styles/styles.css");
                rootController.init(this, fxPanel.getScene());
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        });
    }

    public void showCaisse() {
        Platform.runLater(() -> {
            try {
                CaisseController controller = load("/fxml/caisse.fxml", "/styles/styles.css");
                controller.init(this);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        });
    }

    public void showBorne() {
        Platform.runLater(() -> {
            try {
                // The kiosk screen adds a second stylesheet after the shared one, so its rules
                // take precedence where both match equally.
                MainController controller = load("/fx/templates/borne/main_page.fxml", "/styles/styles.css", "/styles/app.css");
                controller.initialize(this, fxPanel.getScene());
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        });
    }

    /** Leaves the program as the root screen's exit button does (journal event 40). */
    public void exit() {
        // Needs showRoot's deferred load to have set the controller, otherwise this throws
        // NullPointerException.
        rootController.exit();
    }
}
