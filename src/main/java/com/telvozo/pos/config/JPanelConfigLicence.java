/*
 * Shows and manages the point-of-sale licence and the business contact details (SIRET, VAT number,
 * company, address) in a Swing settings panel. checkLicense loads a saved licence through
 * License4j. It tries the stored activated licence text first and the stored serial key second,
 * and updateGUIFieldsWithLicenseObject renders whatever licenseObject then holds. Saving runs
 * saveMarqueNFC525, which validates the contact fields and writes them to a nine-line file in the
 * user's home folder. validateAndActivate then checks a new key and starts a background online
 * activation, and addMarque journals each changed contact field before storing the record through
 * DataLogicSales. The licenseObject and marqueNFC fields carry state between these steps, and the
 * PanelConfig methods exchange only the licence type property with AppConfig.
 */
package com.telvozo.pos.config;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicSystem;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.LogToFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

/**
 * Settings page that plugs into the configuration screen through PanelConfig: getConfigComponent
 * returns the panel itself, hasChanged reports the dirty flag, and load/save only move the licence
 * type property.
 */
public class JPanelConfigLicence extends JPanel implements PanelConfig {

    private DataLogicSystem m_dlSystem;
    /**
     * Contact record built by the last successful saveMarqueNFC525.
     * updateGUIFieldsWithLicenseObject and enregistrerButtonActionPerformed read it, and it stays
     * null until such a save, so nothing is persisted from it at start-up.
     */
    private MarqueNFC marqueNFC = null;
    private DataLogicSales m_dlSales;
    private AppView m_App;

    /**
     * Marker images that the validation code swaps onto the *No labels: ok for a filled field, no
     * for an empty one, warning for a SIRET that is present but malformed.
     */
    private ImageIcon ok = new ImageIcon(this.getClass().getResource("/com/telvozo/images/ok.png"));
    private ImageIcon certificatOk = new ImageIcon(this.getClass().getResource("/com/telvozo/images/certificat-ok.png"));
    private ImageIcon certificatNo = new ImageIcon(this.getClass().getResource("/com/telvozo/images/invalid.png"));
    private ImageIcon warning = new ImageIcon(this.getClass().getResource("/com/telvozo/images/refundit.png"));
    private ImageIcon no = new ImageIcon(this.getClass().getResource("/com/telvozo/images/deletePhoto.png"));

    /**
     * Nine-line text copy of the contact details in the user's home folder, written by
     * saveMarqueOnDisk and read back by initMarque() when the database holds no record.
     */
    private String MarqueFileOnDisk = System.getProperty("user.home") + File.separator + "certificat_marqueNFC525.cer";
    /**
     * Verification key handed to every LicenseValidator.validate call; licences and keys only
     * validate if they were signed with the matching private key, so this text must not be
     * altered.
     */
    private final String publicKey = "30819f300d06092a864886f70d010101050003818d003081893032301006"
            + "\n072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e0"
            + "\n0048d1af70033784e6af0d71c7b78886c1676f2fd0f493dfff3607ae28bG"
            + "\n028181008acef7914d9f5e9bd1c5a5384d1286bc4dae4cd3e957518b2705"
            + "\nd15b55ca440a4d0b6afa6225db08747e221acc48fc805340badfc213ccc1"
            + "\n8e8143d0bde71e8588d57b60ef5b99761c10cd83081b1f03784dbf21f2cc"
            + "\n34bc14a608885205bdb303RSA4102413SHA512withRSA078be811c4e413d"
            + "\ndc8250a8a4ffda0689326895ec9b8409a723ae366016668a90203010001";
    /**
     * Passed as the internal string argument of key-based validation in checkLicense and
     * validateAndActivate, so both paths validate keys the same way.
     */
    private final String internalString = "<INTERNAL_STRING>";
    /**
     * The three trial serial keys; isTrialLicense compares a typed key against them exactly, which
     * lets validateAndActivate refuse a trial key entered through this panel.
     */
    private final String trialKeyRestauration = "<TRIAL_KEY_RESTAURATION>";
    private final String trialKeyVenteDetail = "<TRIAL_KEY_VENTE_DETAIL>";
    private final String trialKeyLivraison = "<TRIAL_KEY_LIVRAISON>";

    /**
     * Validity period, in the licence's own unit, that marks a licence as a trial:
     * updateGUIFieldsWithLicenseObject hides every editing panel when the loaded licence has
     * exactly this period.
     */
    public final int trialLicencePeriode = 30;
    /**
     * These null and zero values are passed unchanged as the remaining arguments of the two
     * validate overloads, so one definition controls both checkLicense and validateAndActivate.
     */
    private final String nameforValidation = null;
    private final String companyforValidation = null;
    private final int hardwareIDMethod =0;
    private final String productID = "<PRODUCT_ID>";
    private final String productEdition = null;
    private final String productVersion = null;
    private final Date currentDate = null;
    private final Date currentVersionReleaseDate = null;

    /**
     * Two stored forms of the licence: the key path holds the raw serial key written by
     * validateAndActivate, the text path holds the activated licence string written when
     * background activation completes.
     */
    private String licenseKeyFileOnDisk = System.getProperty("user.home") + File.separator + "procaisse_licence.lic";
    private String licenseTextFileOnDisk = System.getProperty("user.home") + File.separator + "procaisse_licence.lic";

    /**
     * Current licence shared by all methods: checkLicense, validateAndActivate and activation's
     * done() replace it, updateGUIFieldsWithLicenseObject renders it, and the activation worker
     * sends it to autoActivate.
     */
    private License licenseObject;
    /**
     * Change flag reported by hasChanged; loadProperties and saveProperties both reset it to
     * clean.
     */
    private final DirtyManager dirty = new DirtyManager();
    private static final String DEFAULT_VALUE = "(Default)";
    /**
     * Licence type read from the "licence.type" property; saveProperties writes it back and falls
     * back to "venteDetail" when it is null.
     */
    private String typeLicence;
    private FilerUtils m_FilerUtils = FilerUtils.getInstance();

    /**
     * Components created in initComponents. Each *Value field sits next to a *No label whose icon
     * shows whether that field passed the last check.
     */
    private JTextField adresse1Value;
    private JLabel adresse1No;
    private JTextField adresse2Value;
    private JButton changeInfosMarque;
    private JButton changeProductKeyjButton;
    private JTextField codePostalValue;
    private JLabel codePostaleNo;
    private JTextField companyjTextField;
    private JLabel email;
    private JLabel emailNo;
    private JTextField emailjTextField;
    private JButton enregistrerButton;
    private JLabel jLabel1;
    private JLabel jLabel17;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JPanel keyLicensePanel;
    private JTextField keyText;
    private JTextField licenseExpirationDatejTextField;
    private JTextField licenseStatusjTextField;
    private JLabel linkProtactile;
    private JPanel marquePanel;
    private JLabel pays;
    private JLabel paysNo;
    private JLabel keyNo;
    private JTextField paysValue;
    private JLabel phoneNo;
    private JTextField phoneText;
    private JLabel progressjLabel;
    private JLabel phoneLabel;
    private JLabel societeLabel;
    private JLabel adresseLabel;
    private JLabel codePostalLabel;
    private JLabel villeLabel;
    private JLabel siretLabel;
    private JLabel siretNo;
    private JTextField siretValue;
    private JLabel societeNo;
    private JTextField societeValue;
    private JLabel tvaLabel;
    private JLabel tvaNo;
    private JTextField tvaValue;
    private JTextField versionText;
    private JLabel villeNo;
    private JTextField villeValue;

    /**
     * Creates new form JPanelConfigLicence
     */
    public JPanelConfigLicence(DataLogicSales dlSales) throws BasicException, IOException {
        // Dereferences AppLocal.user before anything else, so a logged-in user must already be set
        // when this constructor runs.
        System.out.println("____________user_________" + AppLocal.user.getId() + " " + AppLocal.user.getName());
        // initComponents must run before the listeners below are attached, because keyText,
        // siretValue and linkProtactile are null until it creates them.
        initLocationsFiles();
        initComponents();  
           // Upper-cases the key and inserts a dash every five characters
           keyText.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			// Each typed character is upper-cased before insertion, so keys can be typed in any
			// case.
			e.setKeyChar( ((c+"").toUpperCase()).charAt(0));
			// Limits the key to five groups of five separated by four dashes, 29 characters in
			// all. A dash is appended when the text is 5, 11, 17 or 23 long: after typing ABCDE
			// the next key gives "ABCDE-" and then its own letter, and once 29 characters are
			// reached every further keystroke is consumed.
			if (keyText.getText().length() >= 29)
			e.consume();
			else if ( keyText.getText().length() ==5 || keyText.getText().length() ==11 || keyText.getText().length() ==17 || keyText.getText().length() ==23  )
			keyText.setText(keyText.getText()+"-");
			}});     
           
               // Lets only digits and backspace through to the SIRET field and stops typed input
               // once it holds 14 characters, the length isSiretValid accepts.
               siretValue.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			System.out.println("siretValue.getText().length() :" + siretValue.getText().length() );
			if ( siretValue.getText().length() >= 14 || ( ( c < '0' || c > '9'  ) && ( c != KeyEvent.VK_BACK_SPACE ) ) )
                        {
                            e.consume();
			}
			}});
		// Any click on the support text opens the support site in the browser through
		// OpenUrlAction.
		linkProtactile.addMouseListener(new OpenUrlAction());
                
		
            // m_dlSales must be stored before getMarqueNF is called and before addMarque can run.
            // The record read here goes into a local variable, so the marqueNFC field stays null
            // until a save fills it.
            m_dlSales =  dlSales;
            MarqueNFC marqueNFC = m_dlSales.getMarqueNF();
           // A database record takes priority over the home-folder file; the file is only read
           // when no record exists.
           if ( marqueNFC != null ) 
           {
                   try {
                       initMarque( marqueNFC );
                   } catch (Exception ex) {
                        // initMarque(MarqueNFC) also reads AppLocal.licenseText, so if no licence
                        // text is loaded yet the exception lands here and is only logged, leaving
                        // the fields after it unfilled.
                        LogToFile.log("sever", ex.getMessage(), ex);
                   }
           }
           else
           {
               initMarque();
           }
           // Only the user with id "0" keeps the button that unlocks the contact fields; every
           // other logged-in user has it hidden.
           if (AppLocal.user != null && !AppLocal.user.getId().equals("0"))
          	 changeInfosMarque.setVisible(false);
           
     

    }

    /**
     * Builds only the layout and the support link: no key or SIRET filters, no stored data, and
     * m_dlSales stays null.
     */
    public JPanelConfigLicence() throws BasicException, IOException {
        initLocationsFiles();
        initComponents();
        linkProtactile.addMouseListener(new OpenUrlAction());
    }

    /**
     * Does nothing; both file locations are set by the field initialisers.
     */
    private void initLocationsFiles() {
    }

    /**
     * Fallback loader for the home-folder file. It expects exactly the nine lines saveMarqueNFC525
     * writes, in order: SIRET, VAT, NAF code, company, address, second line, postcode, city,
     * country. Any other line count leaves the form empty.
     */
    private void initMarque() throws IOException {

        File MarqueFile = new File(MarqueFileOnDisk);
        if (MarqueFile.exists() ) {
            System.out.println("++++++++++++++++++++++++++++++++++file matque");
            // Commons IO reads with the platform default charset. String.split drops trailing
            // empty strings, so a file whose last lines are empty yields fewer than nine parts and
            // is ignored.
            String champs[] = FileUtils.readFileToString(MarqueFile).split("\n");
            if ( champs.length == 9)
            {
                 
                siretValue.setText(champs[0]);
                // Called only for its marker icon; the returned flag is not used here.
                isSiretValid(siretValue.getText());
                siretNo.setVisible(true);

                // These markers are set to ok without looking at the values just loaded.
                adresse1No.setIcon(ok);
                adresse1No.setVisible(true);

                villeNo.setIcon(ok);
                villeNo.setVisible(true);

                paysNo.setIcon(ok);
                paysNo.setVisible(true);

                codePostaleNo.setIcon(ok);
                codePostaleNo.setVisible(true);

                societeNo.setIcon(ok);
                societeNo.setVisible(true);
                   
                societeValue.setText( champs[3]);
                adresse1Value.setText( champs[4]);
                  adresse2Value.setText( champs[5]);
                codePostalValue.setText( champs[6]);
                villeValue.setText( champs[7]);
                paysValue.setText( champs[8]);
            }
        }
    }

    /**
     * Restores the saved licence and refreshes the display. It returns licenseObject whatever its
     * validation status, so callers must check the status themselves. It returns null when the
     * licence-text file is missing or when both load attempts throw.
     */
    public License checkLicense() {


        File licenceFile = new File(licenseTextFileOnDisk);
        // Only the licence-text file's existence is checked. When it is absent, both loads are
        // skipped and the display shows whatever licenseObject already holds, which is "NO LICENSE
        // AVAILABLE" on a fresh panel.
        if (licenceFile.exists()) {
            // 1. We will attempt to load previously saved License
            try {
                String licenseTextString = FileUtils.readFileToString(licenceFile);
                // First attempt: the activated licence string, validated against the product id
                // with the edition, version and date arguments left as configured.
                licenseObject = LicenseValidator.validate(licenseTextString, publicKey, productID, productEdition, productVersion,  currentDate,  currentVersionReleaseDate);
                updateGUIFieldsWithLicenseObject();
                return licenseObject;
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
                // 2. We will attempt to load license from key
                try {
                    String licenseKeyString = FileUtils.readFileToString(new File(licenseKeyFileOnDisk));
                    // Second attempt: the serial key, validated the same way validateAndActivate
                    // validates a typed key. If this also throws, null is returned without
                    // refreshing the display and licenseObject keeps its previous value.
                    licenseObject = LicenseValidator.validate(licenseKeyString, publicKey, internalString, nameforValidation, companyforValidation, hardwareIDMethod);
                    updateGUIFieldsWithLicenseObject();
                    return licenseObject;
                } catch (Exception ex1) {
                    LogToFile.log("sever", ex1.getMessage(), ex1);
                    return null;
                }

            }

        }
        updateGUIFieldsWithLicenseObject();
        return null;

    }

    /**
     * Renders licenseObject into the status, expiry, version and owner fields and chooses which
     * editing panels are visible. It also publishes the licence text to AppLocal and, for an
     * activated licence with a saved contact record, stores that record through addMarque.
     */
    private void updateGUIFieldsWithLicenseObject() {
        if (licenseObject != null) {
            switch (licenseObject.getValidationStatus()) {
                case LICENSE_VALID:
                    // A valid licence is only treated as fully usable once activation is
                    // completed; otherwise it shows how many days remain to activate.
                    if (licenseObject.isActivationCompleted()) 
                  {
                      System.out.println("licenseObject.isActivationCompleted() add marque");
                      
                      	// Every call with an activated licence and a set marqueNFC runs addMarque
                      	// again, which writes the record and any change events.
                      	if ( marqueNFC != null )
						addMarque(marqueNFC);
                        // initMarque(MarqueNFC) reads the e-mail and telephone from this shared
                        // value, so it must be set before contact details are reloaded from the
                        // database.
                        AppLocal.licenseText  = licenseObject.getLicenseText();
                        licenseStatusjTextField.setText("VALID - ACTIVATED");
                        licenseStatusjTextField.setForeground(Color.BLUE);
                        System.out.println("AppLocal.licenseText.getLicenseValidProductVersion() config : "+ AppLocal.licenseText.getLicenseValidProductVersion());
                        System.out.println("AppLocal.licenseText.getLicenseValidProductEdition() config : "+ AppLocal.licenseText.getLicenseValidProductEdition());
                         // Version text is the edition, or an empty string when it is null, then a
                         // space and the version. With no edition and version 3, the field shows "
                         // 3".
                         versionText.setText((licenseObject.getLicenseText().getLicenseValidProductEdition() != null ? licenseObject.getLicenseText().getLicenseValidProductEdition() : "") + " " + licenseObject.getLicenseText().getLicenseValidProductVersion());	 
                        // A licence whose validity period equals trialLicencePeriode (30) is a
                        // trial, so all three editing areas are hidden. Any other activated
                        // licence hides key entry and saving but shows the contact panel
                        // read-only.
                        if (licenseObject.getLicenseText().getLicenseValidityPeriod() == trialLicencePeriode ){
                            marquePanel.setVisible(false);
                            keyLicensePanel.setVisible(false);
                            enregistrerButton.setVisible(false);
                        }else{
                            keyLicensePanel.setVisible(false);
                            enregistrerButton.setVisible(false);
                            marquePanel.setVisible(true);
                            toggleMarquePanel(false);
                        }
                        
                    } else {
                        licenseStatusjTextField.setText("VALID - NOT ACTIVATED");
                        licenseExpirationDatejTextField.setText("Jours restants pour l'activation: " + licenseObject.getLicenseActivationDaysRemaining(null));
                        licenseStatusjTextField.setForeground(Color.red);
                        licenseExpirationDatejTextField.setForeground(Color.red);
                    }
                    break;
                // Any status other than LICENSE_VALID is shown by its enum name in red. The expiry
                // and owner rows are still filled below.
                default:
                    licenseStatusjTextField.setText(licenseObject.getValidationStatus().toString());
                    licenseStatusjTextField.setForeground(Color.red);
                    break;
            }
            // Runs for every validation status, so an invalid or expired licence still shows its
            // dates and owner.
            if (licenseObject.getLicenseText() != null) {
                if (licenseObject.getLicenseText().getLicenseExpireDate() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(licenseObject.getLicenseText().getLicenseExpireDate());
                    int year = cal.get(Calendar.YEAR);
                    // Expiry dates in year 4000 or later are shown as unlimited ("Illimité");
                    // earlier ones are printed as a full timestamp.
                    if (year < 4000) {
                        licenseExpirationDatejTextField.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(licenseObject.getLicenseText().getLicenseExpireDate()));
                    } else {
                        licenseExpirationDatejTextField.setText("Illimité");
                    }

                    // Past expiry turns red and anything later turns blue, so an unlimited licence
                    // also shows blue.
                    if (licenseObject.getLicenseText().getLicenseExpireDate().before(new Date())) {
                        licenseExpirationDatejTextField.setForeground(Color.red);
                    } else {
                        licenseExpirationDatejTextField.setForeground(Color.BLUE);
                    }

                }
                // Missing e-mail or company values become empty text rather than "null".
                emailjTextField.setText(licenseObject.getLicenseText().getUserEMail() != null ? licenseObject.getLicenseText().getUserEMail() : "");
                companyjTextField.setText(licenseObject.getLicenseText().getUserCompany() != null ? licenseObject.getLicenseText().getUserCompany() : "");
            } else {
                emailjTextField.setText("");
                companyjTextField.setText("");
            }

        } else {
            licenseStatusjTextField.setText("NO LICENSE AVAILABLE");
            licenseStatusjTextField.setForeground(Color.red);
            emailjTextField.setText("");
            companyjTextField.setText("");
        }

    }

    /**
     * Exact, case-sensitive match against the three trial keys. The key must not be null;
     * validateAndActivate trims it before calling.
     */
    private boolean isTrialLicense(String key) {
        return (key.equals(trialKeyLivraison) || key.equals(trialKeyRestauration) || key.equals(trialKeyVenteDetail));
    }

    /**
     * Mouse handler for the support text: only a click acts, and the other callbacks are empty
     * because MouseListener requires them.
     */
    class OpenUrlAction implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {
            try {
                // Errors from the URI or from the browser call are caught and logged, so a click
                // never raises an exception to Swing.
                open(new URI("http://vendor.example"));
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

    }

    /**
     * Does nothing when the platform has no Desktop support. Failures from browse, such as no
     * usable browser, are logged instead of thrown.
     */
    private static void open(URI uri) {
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().browse(uri);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }
    }
    
    public boolean hasChanged() {
        return dirty.isDirty();
    }

    public Component getConfigComponent() {
        return this;
    }

    /**
     * Only stores the licence type; the empty block below does nothing with it. The panel is then
     * marked unchanged.
     */
    public void loadProperties(AppConfig config) {

        typeLicence = config.getProperty("licence.type");
        if (typeLicence != null) {

        }

        dirty.setDirty(false);
    }

    /**
     * When no type was loaded, "venteDetail" is saved, so the property always exists after the
     * first save.
     */
    public void saveProperties(AppConfig config) {
        if (typeLicence == null) {
            typeLicence = "venteDetail";
        }
        config.setProperty("licence.type", typeLicence);
        dirty.setDirty(false);
    }


    /**
     * One name does not match its row: adresse2Value sits under the "E-mail :" label.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();
        jPanel1 = new JPanel();
        jPanel8 = new JPanel();
        jLabel1 = new JLabel();
        licenseStatusjTextField = new JTextField();
        jPanel9 = new JPanel();
        jLabel2 = new JLabel();
        licenseExpirationDatejTextField = new JTextField();
        jPanel10 = new JPanel();
        jLabel3 = new JLabel();
        versionText = new JTextField();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jLabel5 = new JLabel();
        emailjTextField = new JTextField();
        jPanel11 = new JPanel();
        jLabel6 = new JLabel();
        companyjTextField = new JTextField();
        changeInfosMarque = new JButton();
        changeProductKeyjButton = new JButton();
        progressjLabel = new JLabel();
        linkProtactile = new JLabel();
        jPanel6 = new JPanel();
        marquePanel = new JPanel();
        jPanel12 = new JPanel();
        siretLabel = new JLabel();
        siretValue = new JTextField();
        siretNo = new JLabel();
        jPanel20 = new JPanel();
        tvaLabel = new JLabel();
        tvaValue = new JTextField();
        tvaNo = new JLabel();
        jPanel13 = new JPanel();
        societeLabel = new JLabel();
        societeValue = new JTextField();
        societeNo = new JLabel();
        jPanel14 = new JPanel();
        email = new JLabel();
        adresse2Value = new JTextField();
        emailNo = new JLabel();
        jPanel15 = new JPanel();
        adresseLabel = new JLabel();
        adresse1Value = new JTextField();
        adresse1No = new JLabel();
        jPanel16 = new JPanel();
        phoneLabel = new JLabel();
        phoneText = new JTextField();
        phoneNo = new JLabel();
        jPanel17 = new JPanel();
        villeLabel = new JLabel();
        villeValue = new JTextField();
        villeNo = new JLabel();
        jPanel18 = new JPanel();
        codePostalLabel = new JLabel();
        codePostalValue = new JTextField();
        codePostaleNo = new JLabel();
        jPanel19 = new JPanel();
        pays = new JLabel();
        paysValue = new JTextField();
        paysNo = new JLabel();
        keyLicensePanel = new JPanel();
        jLabel17 = new JLabel();
        keyText = new JTextField();
        keyNo = new JLabel();
        jPanel7 = new JPanel();
        enregistrerButton = new JButton();

        // Asks for 650x450 inside a BorderLayout, and the scroll pane added last fills the centre.
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(650, 450));
        setLayout(new BorderLayout());

        jPanel4.setRequestFocusEnabled(false);
        // Leading-aligned flow with 2-pixel gaps places the licence column and the contact column
        // side by side when there is room, and wraps them otherwise.
        FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEADING, 2, 2);
        flowLayout1.setAlignOnBaseline(true);
        jPanel4.setLayout(flowLayout1);

        jPanel5.setPreferredSize(new Dimension(600, 500));
        jPanel5.setRequestFocusEnabled(false);

        // Each row panel below is 550 wide inside this 560-wide box, so the default flow layout
        // puts one row per line. The preferred size, not the min/max here, is what the flow layout
        // uses.
        jPanel1.setBorder(BorderFactory.createTitledBorder("Informations de Licence"));
        jPanel1.setMaximumSize(new Dimension(300, 600));
        jPanel1.setMinimumSize(new Dimension(300, 600));
        jPanel1.setPreferredSize(new Dimension(560, 170));

        jPanel8.setPreferredSize(new Dimension(550, 40));

        jLabel1.setText("Statut de Licence :");
        jLabel1.setPreferredSize(new Dimension(240, 30));
        jPanel8.add(jLabel1);

        // Read-only display filled by updateGUIFieldsWithLicenseObject; the user never types into
        // the status, expiry or version fields.
        licenseStatusjTextField.setEditable(false);
        licenseStatusjTextField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        licenseStatusjTextField.setPreferredSize(new Dimension(280, 30));
        licenseStatusjTextField.setVerifyInputWhenFocusTarget(false);
        jPanel8.add(licenseStatusjTextField);

        jPanel1.add(jPanel8);

        jPanel9.setPreferredSize(new Dimension(550, 40));

        jLabel2.setText("Date d'Expiration de Licence:");
        jLabel2.setHorizontalTextPosition(SwingConstants.LEADING);
        jLabel2.setPreferredSize(new Dimension(240, 30));
        jPanel9.add(jLabel2);

        licenseExpirationDatejTextField.setEditable(false);
        licenseExpirationDatejTextField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        licenseExpirationDatejTextField.setPreferredSize(new Dimension(280, 30));
        licenseExpirationDatejTextField.setVerifyInputWhenFocusTarget(false);
        jPanel9.add(licenseExpirationDatejTextField);

        jPanel1.add(jPanel9);

        jPanel10.setPreferredSize(new Dimension(550, 40));

        jLabel3.setText("Version :");
        jLabel3.setPreferredSize(new Dimension(240, 30));
        jPanel10.add(jLabel3);

        versionText.setEditable(false);
        versionText.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        versionText.setPreferredSize(new Dimension(280, 30));
        versionText.setVerifyInputWhenFocusTarget(false);
        jPanel10.add(versionText);

        jPanel1.add(jPanel10);

        jPanel5.add(jPanel1);

        jPanel2.setBorder(BorderFactory.createTitledBorder("Informations de Propriétaire"));
        jPanel2.setPreferredSize(new Dimension(560, 120));

        jPanel3.setPreferredSize(new Dimension(550, 40));

        jLabel5.setText("E-mail:");
        jLabel5.setPreferredSize(new Dimension(240, 30));
        jPanel3.add(jLabel5);

        emailjTextField.setEditable(false);
        emailjTextField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        emailjTextField.setPreferredSize(new Dimension(280, 30));
        jPanel3.add(emailjTextField);

        jPanel2.add(jPanel3);

        jPanel11.setPreferredSize(new Dimension(550, 40));

        jLabel6.setText("Société:");
        jLabel6.setPreferredSize(new Dimension(240, 30));
        jPanel11.add(jLabel6);

        companyjTextField.setEditable(false);
        companyjTextField.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        companyjTextField.setPreferredSize(new Dimension(280, 30));
        jPanel11.add(companyjTextField);

        jPanel2.add(jPanel11);

        jPanel5.add(jPanel2);

        // Unlocks the contact fields for editing without showing key entry; the constructor hides
        // it for any user other than id "0".
        changeInfosMarque.setText("Changer les informations de marque ");
        changeInfosMarque.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeInfosMarqueActionPerformed(evt);
            }
        });
        jPanel5.add(changeInfosMarque);

        // Shows key entry and the unlocked contact fields together, so a new key is always saved
        // along with the contacts.
        changeProductKeyjButton.setText("Changer le N° de Série");
        changeProductKeyjButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeProductKeyjButtonActionPerformed(evt);
            }
        });
        jPanel5.add(changeProductKeyjButton);

        // Red status line set to "Activation en cours ..." while background activation runs and
        // cleared in the worker's done().
        progressjLabel.setForeground(Color.red);
        progressjLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        progressjLabel.setPreferredSize(new Dimension(580, 30));
        jPanel5.add(progressjLabel);

        // A JLabel does not follow the link inside its HTML, so the OpenUrlAction listener added
        // in the constructors is what opens the site on a click.
        linkProtactile.setText("<html>Pour obtenir une licence ou contacter le support contactez-nous au<b><b> 0100000000</b></b> ou <a href=\"http://www.vendor.example/\"><strong>support@vendor.example</strong></a></html>");
        linkProtactile.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        linkProtactile.setPreferredSize(new Dimension(580, 60));
        jPanel5.add(linkProtactile);

        jPanel4.add(jPanel5);

        // Right-hand column holding the contact panel, the key panel and the save row, each shown
        // or hidden by the licence state.
        jPanel6.setPreferredSize(new Dimension(560, 560));
        jPanel6.setLayout(new FlowLayout(FlowLayout.LEFT));

        marquePanel.setBorder(BorderFactory.createTitledBorder("Coordonnées"));
        marquePanel.setPreferredSize(new Dimension(510, 440));

        jPanel12.setPreferredSize(new Dimension(490, 40));

        siretLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        siretLabel.setText("SIRET :");
        siretLabel.setPreferredSize(new Dimension(170, 32));
        jPanel12.add(siretLabel);

        // Contact fields start read-only; toggleMarquePanel(true) makes them editable when one of
        // the change buttons is pressed.
        siretValue.setEditable(false);
        siretValue.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        siretValue.setPreferredSize(new Dimension(280, 32));
        siretValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                siretValueActionPerformed(evt);
            }
        });
        jPanel12.add(siretValue);

        // Each marker starts with the "no" image until a load or save puts the right icon on it.
        siretNo.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/deletePhoto.png"))); // NOI18N
        jPanel12.add(siretNo);

        marquePanel.add(jPanel12);

        jPanel20.setPreferredSize(new Dimension(490, 40));

        tvaLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        tvaLabel.setText("TVA Intra :");
        tvaLabel.setPreferredSize(new Dimension(170, 32));
        jPanel20.add(tvaLabel);

        tvaValue.setEditable(false);
        tvaValue.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        tvaValue.setPreferredSize(new Dimension(280, 32));
        tvaValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tvaValueActionPerformed(evt);
            }
        });
        jPanel20.add(tvaValue);

        tvaNo.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/deletePhoto.png"))); // NOI18N
        jPanel20.add(tvaNo);

        marquePanel.add(jPanel20);

        jPanel13.setPreferredSize(new Dimension(490, 40));

        societeLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        societeLabel.setText("Société :");
        societeLabel.setPreferredSize(new Dimension(170, 32));
        jPanel13.add(societeLabel);

        societeValue.setEditable(false);
        societeValue.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        societeValue.setPreferredSize(new Dimension(280, 32));
        jPanel13.add(societeValue);

        societeNo.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/deletePhoto.png"))); // NOI18N
        jPanel13.add(societeNo);

        marquePanel.add(jPanel13);

        jPanel14.setPreferredSize(new Dimension(490, 40));

        email.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        email.setText("E-mail :");
        email.setPreferredSize(new Dimension(170, 32));
        jPanel14.add(email);

        // initMarque(MarqueNFC) fills this field from the licence e-mail, and saveMarqueNFC525
        // stores it in the second address slot.
        adresse2Value.setEditable(false);
        adresse2Value.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        adresse2Value.setPreferredSize(new Dimension(280, 32));
        jPanel14.add(adresse2Value);

        // The e-mail and telephone markers get only a size and never an icon: saveMarqueNFC525
        // does not require those two fields.
        emailNo.setPreferredSize(new Dimension(20, 20));
        jPanel14.add(emailNo);

        marquePanel.add(jPanel14);

        jPanel15.setPreferredSize(new Dimension(490, 40));

        adresseLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        adresseLabel.setText("Adresse  :");
        adresseLabel.setPreferredSize(new Dimension(170, 32));
        jPanel15.add(adresseLabel);

        adresse1Value.setEditable(false);
        adresse1Value.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        adresse1Value.setPreferredSize(new Dimension(280, 32));
        jPanel15.add(adresse1Value);

        adresse1No.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/deletePhoto.png"))); // NOI18N
        jPanel15.add(adresse1No);

        marquePanel.add(jPanel15);

        jPanel16.setPreferredSize(new Dimension(490, 40));

        phoneLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        phoneLabel.setText("Téléphone :");
        phoneLabel.setPreferredSize(new Dimension(170, 32));
        jPanel16.add(phoneLabel);

        phoneText.setEditable(false);
        phoneText.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        phoneText.setPreferredSize(new Dimension(280, 32));
        phoneText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                phoneTextActionPerformed(evt);
            }
        });
        jPanel16.add(phoneText);

        phoneNo.setPreferredSize(new Dimension(20, 20));
        jPanel16.add(phoneNo);

        marquePanel.add(jPanel16);

        jPanel17.setPreferredSize(new Dimension(490, 40));

        villeLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        villeLabel.setText("Ville :");
        villeLabel.setPreferredSize(new Dimension(170, 32));
        jPanel17.add(villeLabel);

        villeValue.setEditable(false);
        villeValue.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        villeValue.setPreferredSize(new Dimension(280, 32));
        villeValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                villeValueActionPerformed(evt);
            }
        });
        jPanel17.add(villeValue);

        villeNo.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/deletePhoto.png"))); // NOI18N
        jPanel17.add(villeNo);

        marquePanel.add(jPanel17);

        jPanel18.setPreferredSize(new Dimension(490, 40));

        codePostalLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        codePostalLabel.setText("Code Postal :");
        codePostalLabel.setPreferredSize(new Dimension(170, 32));
        jPanel18.add(codePostalLabel);

        codePostalValue.setEditable(false);
        codePostalValue.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        codePostalValue.setPreferredSize(new Dimension(280, 32));
        jPanel18.add(codePostalValue);

        codePostaleNo.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/deletePhoto.png"))); // NOI18N
        jPanel18.add(codePostaleNo);

        marquePanel.add(jPanel18);

        jPanel19.setPreferredSize(new Dimension(490, 40));

        pays.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        pays.setText("Pays :");
        pays.setPreferredSize(new Dimension(170, 32));
        jPanel19.add(pays);

        paysValue.setEditable(false);
        paysValue.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        paysValue.setPreferredSize(new Dimension(280, 32));
        paysValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                paysValueActionPerformed(evt);
            }
        });
        jPanel19.add(paysValue);

        paysNo.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/deletePhoto.png"))); // NOI18N
        jPanel19.add(paysNo);

        marquePanel.add(jPanel19);

        jPanel6.add(marquePanel);

        keyLicensePanel.setBorder(BorderFactory.createTitledBorder("Information de la Licence"));
        keyLicensePanel.setPreferredSize(new Dimension(510, 70));

        jLabel17.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        jLabel17.setText("N° de série :");

        // Formatting and the 29-character limit come from the key listener added in the public
        // DataLogicSales constructor, not from here.
        keyText.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        keyText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                keyTextActionPerformed(evt);
            }
        });

        keyNo.setIcon(new ImageIcon(getClass().getResource("/com/telvozo/images/deletePhoto.png"))); // NOI18N

        // Label stretches, the key field stays fixed at 282 pixels, and the marker sits at the
        // right edge.
        GroupLayout keyLicensePanelLayout = new GroupLayout(keyLicensePanel);
        keyLicensePanel.setLayout(keyLicensePanelLayout);
        keyLicensePanelLayout.setHorizontalGroup(
            keyLicensePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(keyLicensePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel17, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(keyText, GroupLayout.PREFERRED_SIZE, 282, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keyNo)
                .addContainerGap())
        );
        // Key field and label share a baseline, and the 30-pixel marker lines up with them at the
        // bottom.
        keyLicensePanelLayout.setVerticalGroup(
            keyLicensePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(keyLicensePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(keyLicensePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(keyNo, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addGroup(keyLicensePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(keyText, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel17)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel6.add(keyLicensePanel);

        jPanel7.setPreferredSize(new Dimension(500, 30));

        enregistrerButton.setText("Enregistrer");
        enregistrerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enregistrerButtonActionPerformed(evt);
            }
        });

        // Flexible gaps of 207 and 208 on either side keep the save button centred in the
        // 500-pixel row.
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 500, Short.MAX_VALUE)
            .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addGap(0, 207, Short.MAX_VALUE)
                    .addComponent(enregistrerButton)
                    .addGap(0, 208, Short.MAX_VALUE)))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 30, Short.MAX_VALUE)
            .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel7Layout.createSequentialGroup()
                    .addGap(0, 3, Short.MAX_VALUE)
                    .addComponent(enregistrerButton)
                    .addGap(0, 4, Short.MAX_VALUE)))
        );

        jPanel6.add(jPanel7);

        jPanel4.add(jPanel6);

        // The whole page scrolls, so both columns stay reachable when the panel is smaller than
        // their preferred size.
        jScrollPane1.setViewportView(jPanel4);

        add(jScrollPane1, BorderLayout.CENTER);
    }

    /**
     * Opens the full entry mode: editable contacts, key entry and the save button. Saving then
     * checks the key too, because the key panel is visible.
     */
    private void changeProductKeyjButtonActionPerformed(ActionEvent evt)     {
        marquePanel.setVisible(true);
            toggleMarquePanel(true);
            keyLicensePanel.setVisible(true);
            enregistrerButton.setVisible(true);
    }

    /**
     * Switches editability of all nine contact fields at once; keyText is not affected. setEnabled
     * on marquePanel does not reach its children, which is why each field is set here. A null
     * argument would fail on unboxing.
     */
    private void toggleMarquePanel(Boolean b) {
            marquePanel.setEnabled(b);
            siretValue.setEditable(b);
            tvaValue.setEditable(b);
            villeValue.setEditable(b);

            paysValue.setEditable(b);
            codePostalValue.setEditable(b);
            adresse1Value.setEditable(b);

            adresse2Value.setEditable(b);
            societeValue.setEditable(b);
            phoneText.setEditable(b);
    }



    /**
     * Validates a typed serial key and, if valid, stores it and starts online activation. It
     * returns true only when the validated object already reports activation completed. The
     * background activation launched here reports later through its own done(), after this method
     * has returned.
     */
    private boolean validateAndActivate(String key) {
        boolean isOk = false;
        if (key != null) {
            // Surrounding spaces are removed before validation and before the trial check, so a
            // pasted key with a trailing space still matches.
            key = key.trim();
            License temporaryLicenseObject = LicenseValidator.validate(key, publicKey, internalString, nameforValidation, companyforValidation, hardwareIDMethod);
            if (isTrialLicense(key)) {
                // A trial key is refused here even if it validates, so a trial can only come from
                // outside this panel.
                JOptionPane.showMessageDialog(this, "Vous avez le droit d'une seule péiode d'essai.\n Veuillez demander une licence valide !", "Operation Invalide", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Only LICENSE_VALID is accepted; any other status is shown by its enum name in an
            // error dialog and false is returned.
            if (temporaryLicenseObject.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                licenseObject = temporaryLicenseObject;
                try {
                    // Stores the raw key and removes the licence-text file. A write failure is
                    // only logged, and the in-memory licence is still used.
                    FileUtils.writeStringToFile(new File(licenseKeyFileOnDisk), key);
                    FileUtils.deleteQuietly(new File(licenseTextFileOnDisk));
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
                // Refreshes the display with the newly validated licence before activation starts,
                // so the status shows its state during the wait.
                updateGUIFieldsWithLicenseObject();
                activatejButtonActionPerformed(null);
                if (temporaryLicenseObject.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
                    isOk = true;
                }
                updateGUIFieldsWithLicenseObject();
            } else {
                JOptionPane.showMessageDialog(null, "Erreur de Licence: " + temporaryLicenseObject.getValidationStatus(), "Erreur de Licence", JOptionPane.ERROR_MESSAGE);
            }
        }
        return isOk;
    }

    /**
     * Runs License4j auto-activation off the event thread. The save button's handler calls this on
     * the event thread, so done() cannot run until this method returns, and the progress text set
     * after execute() is always cleared by done().
     */
    private void activatejButtonActionPerformed(ActionEvent evt) {
        SwingWorker<License, Void> worker = new SwingWorker<License, Void>() {

            @Override
            protected void done() {
                try {
                    // get() rethrows any failure from doInBackground, and a null result also fails
                    // on the next line; both cases go to the outer catch and are only logged.
                    License temporaryLicenseObject = get();
                    // Only a completed activation replaces licenseObject and is saved as licence
                    // text, which checkLicense tries first on the next start.
                    if (temporaryLicenseObject.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
                        licenseObject = temporaryLicenseObject;
                        try {
                            FileUtils.writeStringToFile(new File(licenseTextFileOnDisk), licenseObject.getLicenseString());

                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }
                        updateGUIFieldsWithLicenseObject();
                    } else {
                        JOptionPane.showMessageDialog(null, "Erreur d'activation de Licence  : " + temporaryLicenseObject.getActivationStatus(), "Erreur d'Activation ", JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }

                // Runs whatever the outcome, so the progress text always clears and the change-key
                // button comes back.
                progressjLabel.setText("");
                changeProductKeyjButton.setEnabled(true);
            }

            @Override
            protected License doInBackground() {
                // Sends the current form values: societeValue fills three of the text arguments,
                // the e-mail row goes in through adresse2Value, and one argument is an empty
                // string.
                return LicenseValidator.autoActivate(licenseObject, false, societeValue.getText(), societeValue.getText(), adresse2Value.getText(), 
                	societeValue.getText(), adresse1Value.getText(), phoneText.getText(), "", 
                	villeValue.getText(), codePostalValue.getText(), paysValue.getText());
            }
        };

        worker.execute();
        progressjLabel.setText("Activation en cours ...");
        changeProductKeyjButton.setEnabled(false);

    }

    

 
    /**
     * Pressing Enter in these fields calls empty handlers and has no effect.
     */
    private void siretValueActionPerformed(ActionEvent evt) {

    }

    private void villeValueActionPerformed(ActionEvent evt) {

    }

    private void paysValueActionPerformed(ActionEvent evt) {

    }

    private void keyTextActionPerformed(ActionEvent evt) {

    }

    /**
     * Save order matters: contacts are validated and written first, and only a valid contact
     * record goes further. With key entry visible, the record reaches addMarque only if the key is
     * accepted; with key entry hidden (contacts-only edit), it is stored at once. Exceptions are
     * logged rather than shown.
     */
    private void enregistrerButtonActionPerformed(ActionEvent evt) {
        try {
            boolean marqueValid = saveMarqueNFC525();
            boolean licenceValid = false;
            if (marqueValid) {
                if (keyLicensePanel.isVisible()) {
                    licenceValid = validateAndActivate(keyText.getText());
                }
                if (licenceValid || !keyLicensePanel.isVisible()) {
                    addMarque(marqueNFC);
                }
            }

        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Unlocks the contacts without touching key entry, so for an activated licence, where key
     * entry is hidden, saving stores the contacts without asking for a key.
     */
    private void changeInfosMarqueActionPerformed(ActionEvent evt) {
       marquePanel.setVisible(true);
            toggleMarquePanel(true);
            enregistrerButton.setVisible(true);

    }

    private void phoneTextActionPerformed(ActionEvent evt) {

    }

    private void tvaValueActionPerformed(ActionEvent evt) {

    }


    /**
     * Replaces the whole home-folder file with the new nine-line text.
     */
    private void saveMarqueOnDisk(String build) throws IOException {

        FileUtils.writeStringToFile(new File(MarqueFileOnDisk), build);

    }

    /**
     * Compares the new record with the one in the database and writes one journal event with code
     * 300 for each differing field, worded as "old=>new". With no stored record it writes a single
     * initialisation event carrying the SIRET, then stores the record. Both callers here pass the
     * marqueNFC field, so the parameter and this.marqueNFC in the messages are the same object.
     */
    public void addMarque(MarqueNFC marqueNFC ) {
        try {

            MarqueNFC oldMarqueInfo = m_dlSales.getMarqueNF();
            if (oldMarqueInfo != null) {
                // Unlike the checks below, this one does not skip a null stored SIRET; a null
                // there throws, and the catch at the end logs it without storing the record.
                if (!oldMarqueInfo.getSiret().equals(marqueNFC.getSiret())) {
                    // Commas in either value become dashes in the journal text: an old company
                    // "A,B" replaced by "C" is logged as "A-B=>C".
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification du numéro de SIRET",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getSiret() + "=>" + this.marqueNFC.getSiret()).replace(",", "-")));
                }
                if (oldMarqueInfo.getCompany() != null && !oldMarqueInfo.getCompany().equals(marqueNFC.getCompany())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification de la  raison sociale",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getCompany() + "=>" + this.marqueNFC.getCompany()).replace(",", "-")));
                }
                if (oldMarqueInfo.getZipCode() != null && !oldMarqueInfo.getZipCode().equals(marqueNFC.getZipCode())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification du code postale du POS",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getZipCode() + "=>" + this.marqueNFC.getZipCode()).replace(",", "-")));
                }
                if (oldMarqueInfo.getAdresse1() != null && !oldMarqueInfo.getAdresse1().equals(marqueNFC.getAdresse1())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification de l'adresse du POS",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getAdresse1() + "=>" + this.marqueNFC.getAdresse1()).replace(",", "-")));
                }

                if (oldMarqueInfo.getEmail() != null && !oldMarqueInfo.getEmail().equals(marqueNFC.getEmail())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification de l'adresse Email du POS",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getEmail() + "=>" + this.marqueNFC.getEmail()).replace(",", "-")));
                }
                if (oldMarqueInfo.getCity() != null && !oldMarqueInfo.getCity().equals(marqueNFC.getCity())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification de la ville du POS",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getCity() + "=>" + this.marqueNFC.getCity()).replace(",", "-")));
                }
                // saveMarqueNFC525 always builds the record with an empty NAF code, so any
                // non-empty stored code produces an event here on the next save.
                if (oldMarqueInfo.getCodeNAF() != null && !oldMarqueInfo.getCodeNAF().equals(marqueNFC.getCodeNAF())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification du Code NAF du POS",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getCodeNAF() + "=>" + this.marqueNFC.getCodeNAF()).replace(",", "-")));
                }
                if (oldMarqueInfo.getCountry() != null && !oldMarqueInfo.getCountry().equals(marqueNFC.getCountry())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification du Pays du POS",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getCountry() + "=>" + this.marqueNFC.getCountry()).replace(",", "-")));
                }
                if (oldMarqueInfo.getIntraTVA() != null && !oldMarqueInfo.getIntraTVA().equals(marqueNFC.getIntraTVA())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification du TVA Intra du POS",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getIntraTVA() + "=>" + this.marqueNFC.getIntraTVA()).replace(",", "-")));

                }
                if (oldMarqueInfo.getTel() != null && !oldMarqueInfo.getTel().equals(marqueNFC.getTel())) {
                    Journal.writeToJET(new Event(300,
                            "Modification des Paramètres",
                            AppLocal.user.getId(),
                            "Modification du N° de Téléphone du POS",
                            (new Date()).getTime(),
                            (oldMarqueInfo.getTel() + "=>" + this.marqueNFC.getTel()).replace(",", "-")));
                }
            } else {
                // First save on this system: one event records the initial SIRET instead of a
                // per-field comparison.
                Journal.writeToJET(new Event(300,
                        "Modification des Paramètres",
                        AppLocal.user.getId(),
                        "Initialisation des coordonnées du POS",
                        (new Date()).getTime(),
                        "SIRET : " + marqueNFC.getSiret()));
                      
            }
            // Reached only if every journal write succeeded. After the record is stored, the
            // shared AppLocal.marqueNFC is cleared.
            m_dlSales.addMarqueNF(marqueNFC);
            AppLocal.marqueNFC = null;
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
    
    /**
     * Long.parseLong accepts a leading sign, so "-1234567890123", 14 characters long, counts as a
     * number. Any 14-digit value fits in a long. Failures are logged before false is returned.
     */
    private boolean isNumber(String aString) {
        try {
            Long.parseLong(aString);
            return true;
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Sets siretNo's icon and reports whether the SIRET can be saved. Empty gives "no" and false.
     * Exactly 14 characters that parse as a number give "ok" and true. Anything else, such as
     * "12345", gives the warning icon.
     */
    private boolean isSiretValid(String siret) {
        if (siret.isEmpty()) {
            siretNo.setIcon(no);
            return false;
        }
        
        if (siret.length() == 14 && isNumber(siret)) {
            siretNo.setIcon(ok);
            return true;
        }  
        else
        {
             // a malformed SIRET only shows a warning and is still accepted
             siretNo.setIcon(warning);
        }   
                
        return true;

    }


    /**
     * Builds the nine-line text that initMarque() reads back, in the same order. Then it checks
     * every required field: VAT, address, city, country, postcode, company and SIRET. Every check
     * runs without stopping early, so all markers refresh together. With city and country empty,
     * both show "no" and one dialog appears. Only a full pass creates the marqueNFC record and
     * writes the file.
     */
    private boolean saveMarqueNFC525() throws IOException {

        StringBuilder builder = new StringBuilder();

        String siretValueString = siretValue.getText();
        builder.append(siretValueString);
        builder.append("\n");

        String tvaIntraString = tvaValue.getText();
        builder.append(tvaIntraString);
        builder.append("\n");

        // The NAF code is always saved empty because the form has no field for it.
        String codeNafString = "";
        builder.append(codeNafString);
        builder.append("\n");

        String societeString = societeValue.getText();
        builder.append(societeString);
        builder.append("\n");

        String adresse1String = adresse1Value.getText();
        builder.append(adresse1String);
        builder.append("\n");

        String adresse2String = adresse2Value.getText();
        builder.append(adresse2String);
        builder.append("\n");

        String codePostaleString = codePostalValue.getText();
        builder.append(codePostaleString);
        builder.append("\n");

        String villeString = villeValue.getText();
        builder.append(villeString);
        builder.append("\n");

        String paysString = paysValue.getText();
        // No newline follows the country. A required non-empty country makes the file split into
        // exactly nine parts.
        builder.append(paysString);

        boolean validateMarque = true;

        if ( tvaIntraString.isEmpty() )
        {
            tvaNo.setIcon(no);
            validateMarque = false;
        }
        else
            tvaNo.setIcon(ok);
        tvaNo.setVisible(true);
        
        if ( adresse1String.isEmpty() )
        {
            adresse1No.setIcon(no);
            validateMarque = false;
        }
        else
            adresse1No.setIcon(ok);
        adresse1No.setVisible(true);
        
        if ( villeString.isEmpty() )
        {
            villeNo.setIcon(no);
            validateMarque = false;
        }
        else
            villeNo.setIcon(ok);
        villeNo.setVisible(true);
        
        if ( paysString.isEmpty() )
        {
            paysNo.setIcon(no);
            validateMarque = false;
        }
        else
            paysNo.setIcon(ok);
        paysNo.setVisible(true);
        
        if ( codePostaleString.isEmpty() )
        {
            codePostaleNo.setIcon(no);
            validateMarque = false;
        }
        else
            codePostaleNo.setIcon(ok);
        codePostaleNo.setVisible(true);
        
        if ( societeString.isEmpty() )
        {
            societeNo.setIcon(no);
            validateMarque = false;
        }
        else
            societeNo.setIcon(ok);
        societeNo.setVisible(true);
        
        // A malformed SIRET still passes; only an empty one blocks the save.
        if(!isSiretValid(siretValueString) )
        {
            validateMarque = false;
        }
        siretNo.setVisible(true);

        // The marqueNFC field changes only on success; a failed save keeps the previous record for
        // later calls.
        if (validateMarque ) {
            marqueNFC = new MarqueNFC(  siretValueString, tvaIntraString, codeNafString, societeString, adresse1String,
             adresse2String, codePostaleString, villeString, paysString);
            saveMarqueOnDisk(builder.toString());
           
        } else
            JOptionPane.showMessageDialog(this, "Attention certains paramètres sont mnquants pour la marque NFC525", "Erreurs dans la marque", JOptionPane.ERROR_MESSAGE);
        
        return validateMarque;
    }

    /**
     * Fills the form from the database record. The e-mail and telephone come from
     * AppLocal.licenseText rather than the record, so that must be set first. If it is null, the
     * company and address are filled, and the e-mail line throws, leaving postcode, city, country
     * and telephone empty.
     */
    private void initMarque(MarqueNFC marqueNFC) throws IOException {

        if (marqueNFC != null) {

            siretValue.setText(marqueNFC.getSiret());

            tvaValue.setText(marqueNFC.getIntraTVA());
            // Only the VAT marker reflects the record; a null VAT value throws here.
            if ( marqueNFC.getIntraTVA().isEmpty() )
                tvaNo.setIcon(no);
            else
                tvaNo.setIcon(ok);
            tvaNo.setVisible(true);

            isSiretValid(siretValue.getText());
            siretNo.setVisible(true);

            // These markers are set to ok without checking the record's values.
            adresse1No.setIcon(ok);
            adresse1No.setVisible(true);

            villeNo.setIcon(ok);
            villeNo.setVisible(true);

            paysNo.setIcon(ok);
            paysNo.setVisible(true);

            codePostaleNo.setIcon(ok);
            codePostaleNo.setVisible(true);

            societeNo.setIcon(ok);
            societeNo.setVisible(true);

            societeValue.setText(marqueNFC.getCompany());
            adresse1Value.setText(marqueNFC.getAdresse1());
            adresse2Value.setText(AppLocal.licenseText.getUserEMail());
            codePostalValue.setText(marqueNFC.getZipCode());
            villeValue.setText(marqueNFC.getCity());
            paysValue.setText(marqueNFC.getCountry());
            phoneText.setText(AppLocal.licenseText.getUserTelephone());

        }
    }

    /**
     * Lets other screens show or hide the button that unlocks the contact fields.
     */
    public JButton getChangeInfosMarque(){
        return changeInfosMarque;
    }

}
