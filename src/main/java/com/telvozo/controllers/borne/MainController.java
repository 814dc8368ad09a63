/*
 * Runs the kiosk home screen. initialize reads the home photos from DataLogicSales. If there are
 * any, it shows them in the logo view, and when there is more than one, a java.util.Timer rotates
 * them every five seconds. With no photos it shows a logo file from the user home folder, or a
 * bundled image if that file is missing. SetImageSize keeps decoded photos in AppLocal.refPhotos
 * as soft references keyed by list index. Both showNext and exit cancel the rotation timer before
 * or after leaving the screen.
 */
package com.telvozo.controllers.borne;

import com.telvozo.animation.AnimationImage;
import com.telvozo.animation.AnimationNode;
import com.telvozo.animation.AnimationType;
import com.telvozo.animation.AnimationsUtils;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.LogToFile;

import java.awt.Dimension;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.KeyFrame;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

import org.comtel2000.keyboard.control.DefaultLayer;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;

public class MainController {

    private JRootApp m_App;
    private Scene scene;
    @FXML
    ImageView logo;
    @FXML
    Button btn_exit;
    @FXML
    GridPane main_pane;
    @FXML
    Button btn_touch;
    @FXML
    Button btn_image;
    private Timer timer;
    private TimerTask task;
    private List<PhotoDispaly> listPhoto;
    private DataLogicSales dlSales;
    /**
     * Index of the next photo the timer task shows. The task advances it on the timer thread and
     * wraps it back to 0 at the end of listPhoto.
     */
    private int x = 0;
    private double height;
    private double width;
    /**
     * Read once when the controller is constructed. height and width in initialize are derived
     * from it.
     */
    Dimension dim = AppVarUtils.getScreenDimension();
    private FilerUtils m_FilerUtils = null;
    /**
     * Passed to AnimationsUtils.getKeyFrames when a photo's button animation is built in
     * SetImageSize.
     */
    protected AnimationType[] types = new AnimationType[]{AnimationType.TRANSITION_LEFT};
    protected AnimationNode anim;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_FilerUtils = FilerUtils.getInstance();
        this.m_App = app;
        // Example: on a 1080-pixel-high screen height is 864. SetImageSize later fits photos to
        // 0.8 of that, 691.2.
        height = dim.getHeight() * 0.80;
        width = dim.getWidth();
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        listPhoto = dlSales.getHomeBornePhoto();
        if (listPhoto.size() > 0) {
            // The last photo is shown at once. With three photos, index 2 appears first. The timer
            // then starts with no delay, so index 0 follows almost immediately, then 1 at 5 s, 2
            // at 10 s and 0 again at 15 s.
            SetImageSize(listPhoto.size() - 1);
            if (listPhoto.size() > 1) {
                timer = new Timer();
                task = new TimerTask() {
                    public void run() {
                        // The index is copied before x is incremented, so the deferred call shows
                        // this tick's photo rather than the next one.
                        final int i = x;
                        // TimerTask runs on the timer's own thread, and the ImageView may only be
                        // changed on the JavaFX application thread.
                        Platform.runLater(() -> SetImageSize(i));
                        x = x + 1;
                        if (x >= listPhoto.size()) {
                            x = 0;
                        }
                    }
                };
                timer.scheduleAtFixedRate(task, 0, 5000);
            }

        } else {
            try {

                // Set to false when logo_main is null or empty, or names a file that does not
                // exist. Either case falls through to the bundled image.
                boolean exist_logo = true;
                File image;
                Image imageFX;
                if (AppLocal.logo_main != null && !AppLocal.logo_main.isEmpty()) {

                    image = new File(new File(System.getProperty("user.home")), "images/logos/" + AppLocal.logo_main);
                    if (image.exists()) {
                        // The image is loaded already scaled to fit within width by height,
                        // keeping its aspect ratio and using smooth filtering.
                        imageFX = new Image(image.toURI().toString(), width, height, true, true);
                        logo.setSmooth(true);
                        logo.setPreserveRatio(true);
                        logo.setImage(imageFX);
                    } else {
                        exist_logo = false;
                    }
                } else {

                    exist_logo = false;
                }
                if (!exist_logo) {
                    Image img_logo = new Image(getClass().getResource("/images/chef.png").toURI().toString(), width, height, true, true);
                    logo.setSmooth(true);
                    logo.setPreserveRatio(true);
                    logo.setImage(img_logo);
                }
            } catch (Exception ex) {
                // A failure is only logged. The logo view then keeps whatever image it had.
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }
        this.scene = scene;
        String color_hex = ColorUtils.getColor(AppLocal.color_borne);
        btn_touch.setStyle("-fx-background-color: " + color_hex + ";");
        KeyBoardPopup popup = KeyBoardPopupBuilder.create()
                .initLocale(Locale.ENGLISH).layer(DefaultLayer.NUMBLOCK).build();
        // The on-screen number pad opens when a text input in this scene gains focus.
        popup.addFocusListener(scene);

        // Five clicks on the exit button leave the kiosk and return to the cash register
        btn_exit.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The handler only acts when the click count reported by JavaFX reaches exactly 5,
                // so single clicks do nothing.
                if (event.getClickCount() == 5) {
                    exit();
                }
            }

        });
    }

    /**
     * The next page's controller is initialized with the new scene before the scene is shown. If
     * loading throws, the scene is not switched and the rotation timer keeps running.
     */
    public void showNext() {

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/typeOrder_page.fxml"));
            Parent rootNode = loader.load();
            com.telvozo.controllers.borne.TypeOrdercontroller controller = loader.getController();
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/app.css");
            controller.initialize(m_App, scene);
            m_App.getFxPanel().setScene(scene);
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    private void exit() {
        if (timer != null) {
            timer.cancel();
        }
        m_App.showCaisse();
    }

    /**
     * Called with an index into listPhoto. It shows that photo and replays the slide-in animation
     * on btn_image.
     */
    private void SetImageSize(int i) {
        File image;
        Image image_pub = null;
        if (AppLocal.refPhotos.containsKey(i)) {
            if (AppLocal.refPhotos.get(i) != null) {
                // A soft reference may have been cleared by the garbage collector, in which case
                // get returns null and the photo is read from disk below.
                image_pub = AppLocal.refPhotos.get(i).get();
            }
        }

        if (image_pub == null) {
            image = m_FilerUtils.getFileFullPath("images/photosBorne/" + listPhoto.get(i).getPath());
            if (image.exists()) {
                image_pub = new Image(image.toURI().toString());
                // The new image is stored only if the index is absent or mapped to null. A key
                // that still holds a cleared reference is left unchanged.
                if (!AppLocal.refPhotos.containsKey(i)) {
                    AppLocal.refPhotos.put(i, new SoftReference<>(image_pub));
                } else if (AppLocal.refPhotos.get(i) == null) {
                    AppLocal.refPhotos.replace(i, new SoftReference(image_pub));
                }
            }
        }

        if (image_pub != null) {
            logo.setImage(image_pub);
            logo.setFitHeight(height * 0.8);
            logo.setPreserveRatio(true);
            logo.setSmooth(true);
            logo.setCache(true);

            // A new animation is built on every call. Keyframes are added only when the new object
            // starts with none, and getKeyFrames may return null.
            anim = new AnimationImage(btn_image);
            if (anim.getKeyFrames().isEmpty()) {
                KeyFrame[] f = AnimationsUtils.getKeyFrames(types, anim);
                if (f != null) {
                    anim.getKeyFrames().addAll(f);
                }
            }
            AnimationsUtils.animate(anim);
        }
    }
}
