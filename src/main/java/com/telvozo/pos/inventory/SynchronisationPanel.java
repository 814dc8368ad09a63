/*
 * A Swing screen with a single large button that starts point-of-sale synchronisation and reports
 * the outcome in a coloured label. The constructor builds the components through initComponents
 * and then lays them out again with margins sized from the screen. The host application must call
 * init before the button is used, because the click handler reads the "ip.master" property through
 * the stored AppView. The work itself runs on a new thread so the window stays responsive. Two
 * private helpers check a remote host on port 9095 for an image archive and, when one is reported,
 * download it, unzip it under the user's home images folder and delete the zip.
 */
package com.telvozo.pos.inventory;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSynchronisation;
import com.telvozo.pos.config.JPanelConfigBack;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.service.SynchroService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.comtel2000.keyboard.control.VkProperties;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SynchronisationPanel extends javax.swing.JPanel implements JPanelView, BeanFactoryApp, VkProperties   {
    
    /**
     * Set only by init; the click handler dereferences it, so a click before init would throw
     * NullPointerException.
     */
    protected AppView m_App;
    private DataLogicSynchronisation dlSync;
    
    /* Creates new form SynchronisationPanel */
    public SynchronisationPanel() {

        // initComponents first adds the children with fixed sizes; removeAll then detaches the
        // five direct children so they can be re-added below with screen-relative sizes.
        // labelMessage stays inside panelNorth because removeAll only removes direct children.
        initComponents();
        removeAll();

        // Margins scale with the screen, and the int cast truncates. For example, a 1920x1080
        // screen gives side panels 480 wide and top and bottom panels 324 high.
        int widthPanel = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.25);
        int heightPanel = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.3);

        panelNorth.setPreferredSize(new Dimension(10, heightPanel));
        this.add(panelNorth , BorderLayout.PAGE_START);

        panelSouth.setPreferredSize(new Dimension(10, heightPanel));
        this.add(panelSouth , BorderLayout.PAGE_END);

        panelBefore.setPreferredSize(new Dimension(widthPanel, 10));
        this.add(panelBefore , BorderLayout.LINE_START);

        panelAfter.setPreferredSize(new Dimension(widthPanel, 200));
        this.add(panelAfter , BorderLayout.LINE_END);

        // BorderLayout gives the centre whatever the four margin panels leave, so the button grows
        // or shrinks with the screen.
        this.add(jButton1, BorderLayout.CENTER);

        // The child list changed after construction began, so the layout is recomputed and the
        // panel redrawn.
        this.revalidate();
        this.repaint();
        
    }

    @Override
    public String getTitle() {
        return "Gestion des produits";
    }

    @Override
    public void activate() throws BasicException {
    }

    @Override
    public boolean deactivate() {        
        // Returning true always lets the user leave this screen.
        return true;
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        m_App = app;
        // The data object is looked up by its fully qualified class name and cast. A bean of
        // another type would fail here with ClassCastException.
        dlSync = (DataLogicSynchronisation) m_App.getBean("com.telvozo.dao.DataLogicSynchronisation");
    }

    @Override
    public Object getBean() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Builds every child, wires the button to jButton1ActionPerformed, and adds all of them to a
     * BorderLayout. The constructor later replaces their sizes.
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        panelNorth = new javax.swing.JPanel();
        labelMessage = new javax.swing.JLabel();
        panelSouth = new javax.swing.JPanel();
        panelBefore = new javax.swing.JPanel();
        panelAfter = new javax.swing.JPanel();
        jButton1 = new JButton();


        setLayout(new BorderLayout());

        panelNorth.setPreferredSize(new Dimension(10, 200));
        panelNorth.setLayout(new BorderLayout());

        labelMessage.setFont(new Font("Tahoma", Font.BOLD, 18)); // NOI18N
        labelMessage.setForeground(new Color(0, 153, 204));
        labelMessage.setHorizontalAlignment(SwingConstants.CENTER);
        labelMessage.setPreferredSize(new Dimension(34, 100));
        // The status label sits at the bottom of the top margin, just above the button.
        panelNorth.add(labelMessage, BorderLayout.PAGE_END);


        add(panelNorth, BorderLayout.PAGE_START);


        panelSouth.setPreferredSize(new Dimension(10, 200));

        add(panelSouth, BorderLayout.PAGE_END);

        panelBefore.setPreferredSize(new Dimension(400, 10));

        add(panelBefore, BorderLayout.LINE_START);

        panelAfter.setPreferredSize(new Dimension(400, 200));

        add(panelAfter, BorderLayout.LINE_END);

        jButton1.setBackground(new Color(129, 207, 224));
        jButton1.setFont(new Font("Tahoma", Font.BOLD, 18)); // NOI18N
        jButton1.setText("Synchroniser le point de vente");
        jButton1.setBorderPainted(false);
        jButton1.setFocusPainted(false);
        jButton1.setRequestFocusEnabled(false);
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });


        add(jButton1, BorderLayout.CENTER);

    }

    /**
     * Shows the in-progress message, then starts the worker only when "ip.master" is set. If the
     * property is missing, nothing else happens and the label keeps the in-progress text. The
     * address is printed but not passed on; SynchroService.synchronize takes no argument.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        labelMessage.setText("En cours de synchronisation");

        String ip_address = m_App.getProperties().getProperty("ip.master");
        System.out.println("ip_address "+ip_address);

        if (ip_address!=null) {
            // The synchronisation runs off the event dispatch thread, so the window keeps
            // repainting during the call.
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        SynchroService.synchronize();
                    } catch (Exception ex) {
                        LogToFile.log("sever",ex.getMessage(),ex);
                        labelMessage.setText("La synchronisation a échoué.");
                        return;
                    }
                    labelMessage.setText("Synchronisation faite avec succès.");
                }
            }).start();
        }
    }

    /**
     * Issues a GET to url, makes sure the images directory exists, removes any existing
     * home/images/name_file entry, writes the response body to home/images/name_file.zip, extracts
     * it into home/images and then deletes the zip.
     */
    private void synchFile(String url, String name_file) throws IOException {

        FilerUtils m_FilerUtils = FilerUtils.getInstance();

        Client client = ClientBuilder.newClient();

        Response response_product = client.target(url).request().get();

        File directory = m_FilerUtils.getFileFullPath("images");
        FileUtils.forceMkdir(directory);

        String old_directory_path = System.getProperty("user.home") + File.separator + "images" + File.separator + "" +
                name_file;

        File old_directoy = new File(old_directory_path);

        // forceDelete also removes a directory with its contents, so files missing from the new
        // archive do not linger from an earlier download.
        if (old_directoy.exists()) {
            FileUtils.forceDelete(old_directoy);
        }


        // The response entity is read directly as the raw stream and copied whole to disk.
        InputStream inputStream = (InputStream) response_product.getEntity();

        String FILE_PATH = System.getProperty("user.home") + File.separator + "images" + File.separator + "" +
                name_file + ".zip";

        File file = new File(FILE_PATH);
        FileUtils.copyInputStreamToFile(inputStream,file);

        // Extraction goes into home/images, the parent of the name_file entry deleted above.
        JPanelConfigBack.unZipIt(file.getAbsolutePath(),
                new File(System.getProperty("user.home"), "images").getAbsolutePath());
        file.delete();

    }

    private void addImage(String ip_adress, String file_name) throws MalformedURLException, IOException {

        URL url_exist = null;
        String url_download = null;
        // The case label "catagories" must match the caller's spelling exactly. Any unrecognised
        // name falls back to the products endpoints.
        switch (file_name) {
            case "products":
                url_exist = new URL("http://"+ ip_adress +":9095/items/existProducts");
                url_download = "http://"+ ip_adress +":9095/items/downloadProducts";
                break;
            case "catagories":
                url_exist = new URL("http://"+ ip_adress +":9095/items/existCategories");
                url_download = "http://"+ ip_adress +":9095/items/downloadCategories";
                break;
            case "options":
                url_exist = new URL("http://"+ ip_adress +":9095/items/existOptions");
                url_download = "http://"+ ip_adress +":9095/items/downloadOptions";
                break;
            case "supplements":
                url_exist = new URL("http://"+ ip_adress +":9095/items/existSupplements");
                url_download = "http://"+ ip_adress +":9095/items/downloadSupplements";
                break;
            default:
                url_exist = new URL("http://"+ ip_adress +":9095/items/existProducts");
                url_download = "http://"+ ip_adress +":9095/items/downloadProducts";
        }

        JSONTokener tokener_exist_product = new JSONTokener(new InputStreamReader(url_exist.openStream(), "UTF-8"));
        JSONObject data_exist = new JSONObject(tokener_exist_product);

        // org.json's getString throws JSONException when the key is absent, so a reply without
        // "ERROR" aborts the method instead of skipping the download.
        String message = data_exist.getString("ERROR");

        if (message.equals("OK")) {
            // The file_name key also names the target folder and the zip, so each category gets
            // its own folder under home/images.
            synchFile(url_download, file_name);
        }

    }

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private JButton jButton1;
    private javax.swing.JLabel labelMessage;
    private javax.swing.JPanel panelAfter;
    private javax.swing.JPanel panelBefore;
    private javax.swing.JPanel panelNorth;
    private javax.swing.JPanel panelSouth;

}
