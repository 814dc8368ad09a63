/*
 * Closes the cash register automatically at the end of a day, month or year, and for the daily
 * close e-mails a synthesis report with a spreadsheet attached. Each close method merges the
 * regular and miscellaneous tax lines into one list and totals HT and tax from it. It marks the
 * register found by AppLocal.token as closed under maintenance user "0" and builds a CaisseZ
 * record with those totals. It then writes a journal event, works out the end of the period being
 * closed, and passes everything to dlSales.closeCaisse with a period code ("j", "m" or "a"), then
 * resets numbering and archives that period. sendStatistiqueEmail gathers statistics for a date
 * range, turns them into an ordered label-to-value map through getSynthesCaisseMap, exports an
 * Excel file and mails both to users holding permission "5".
 */
package com.telvozo.service;

import com.dravetix.export.ExportGeneratorHelper;
import com.dravetix.export.ExportTurnoverExcel;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.dao.DataLogicStats;
import com.telvozo.format.Formats;
import com.telvozo.models.RankCategory;
import com.telvozo.models.RankProduct;
import com.telvozo.models.RankProductDiver;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.admin.User;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TurnoverInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.DateUtils;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.HTMLBuilder;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.LogToFile;
import com.protactile.mailer.Email;
import com.protactile.mailer.Mailer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;

/**
 * Every data-access object except dlSales is taken from the JRootApp given to the constructor, so
 * an instance only works once that application has its beans and statistics layer ready.
 */
public class ClotureService {

    private DataLogicSales dlSales;
    /**
     * Used only to find the report recipients by permission.
     */
    private DataLogicAdmin dlUser;
    private DataLogicStats dlStats;
    private JRootApp m_appview;

    /**
     * Looks up the admin bean by its class name and casts it, so the cast fails at construction if
     * the registered bean has another type.
     */
    public ClotureService(DataLogicSales dlSales, JRootApp m_appview) {
        this.dlSales = dlSales;
        this.dlStats = m_appview.getM_dlStats();
        this.dlUser = (DataLogicAdmin) m_appview.getBean("com.telvozo.pos.admin.DataLogicAdmin");
        this.m_appview = m_appview;
        // Hands the application's statistics object to dlSales as well, so both this service and
        // dlSales query through the same DataLogicStats.
        this.dlSales.setDlStats(m_appview.getM_dlStats());
    }

    /**
     * Daily close; the queries and register lookup before the try are not caught, so a
     * BasicException there reaches the caller before anything is closed.
     */
    public void closeCaisseAutomatiqueDay() throws BasicException {
        double htAmount = 0;
        double taxAmount = 0;
        // allTaxes starts as the regular lines and receives either merged amounts or extra lines
        // from the miscellaneous list, keyed by tax id.
        List<TaxeLine> allTaxes = new ArrayList<TaxeLine>();
        List<TaxeLine> taxes = dlSales.getTaxeByDate();
        List<TaxeLine> taxesDivers = dlSales.getTaxeDiversByDate();
        allTaxes.addAll(taxes);
        int i = 0;
        int found = -1;
        // For each miscellaneous line, found ends as the index of the last regular line with the
        // same id, or stays -1 when none matches.
        for (TaxeLine taxeDiver : taxesDivers) {
            found = -1;
            i = 0;
            for (TaxeLine taxe : taxes) {
                if (taxeDiver.getId().equals(taxe.getId())) {
                    found = i;
                }
                i++;
            }
            // A miscellaneous tax id with no regular counterpart is kept as its own line rather
            // than dropped.
            if (found == -1) {
                allTaxes.add(taxeDiver);
                continue;
            }
            // addAll put the same TaxeLine objects into allTaxes, so this updates the regular line
            // in place; e.g. regular HT 100, tax 20 plus miscellaneous HT 50, tax 10 becomes HT
            // 150, tax 30, and a second miscellaneous line with that id adds on top again.
            allTaxes.get(found).setHt(taxes.get(found).getHt() + taxeDiver.getHt());
            allTaxes.get(found).setTotal(taxes.get(found).getTotal() + taxeDiver.getTotal());
            allTaxes.get(found).setTax(taxes.get(found).getTax() + taxeDiver.getTax());

        }
        // HT and tax totals for the Z record come only from the merged lines.
        for (TaxeLine allTaxe : allTaxes) {
            htAmount += allTaxe.getHt();
            taxAmount += allTaxe.getTax();
        }
        double fondClose = 0;
        // The TTC amount is read separately from getCA, not derived from the merged HT plus tax,
        // so the two can differ.
        double caNet = dlSales.getCA();
        CaisseInfo caisse = dlSales.getCaisse(AppLocal.token);
        caisse.setOuverte(false);
        caisse.setDateClose(new Date());
        // Automatic closes are attributed to user id "0" on both the register and the Z record.
        caisse.setUser_close(new UserInfo("0", "User Maintenance"));
        // The closing fund is always zero for an automatic close.
        caisse.setFond_close(fondClose);
        //close caisse
        CaisseZ caisseZ = new CaisseZ();
        caisseZ.setDateClose(caisse.getDateClose());
        caisseZ.setDateOpen(caisse.getDateOpen());
        caisseZ.setCaisse(caisse.getId());
        caisseZ.setUser_close_id("0");
        caisseZ.setUser_open_id("0");
        caisseZ.setHtAmount(htAmount);
        caisseZ.setTaxAmount(taxAmount);
        caisseZ.setTtcAmount(caNet);
        // Inside this block failures are only logged; once one step throws, the later steps
        // (close, renumbering, archiving, e-mail) are skipped and the method still returns
        // normally.
        try {
            // Records the close in the journal with event code 170 and the TTC amount as text.
            Journal.writeToJET(new Event(170, "Traitement de fond de caisse", "0", "fon de caisse", new Date().getTime(), "" + caisseZ.getTtcAmount()));
            // The period end is the previous calendar day at 23:59:59 in the default time zone,
            // whatever time the close runs.
            Date dateFinPeriode = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFinPeriode);
            calendar.add(Calendar.DATE, -1);
            dateFinPeriode = calendar.getTime();
            dateFinPeriode.setHours(23);
            dateFinPeriode.setMinutes(59);
            dateFinPeriode.setSeconds(59);
            // Period code "j" marks a daily close; the period end passed here is also the date
            // used for archiving and the report.
            dlSales.closeCaisse(caisse, caisseZ, "j", allTaxes, "0", dateFinPeriode);
            // Numbering is reset only after closeCaisse returns without throwing.
            dlSales.resetNumber();
            ArchivageService archivageUtils = new ArchivageService(dlSales, "0");
            archivageUtils.archivRecursive("j", dateFinPeriode);
            // The report starts at the period end formatted with the day-period pattern and parsed
            // back, and ends at the 23:59:59 period end, titled with that date.
            sendStatistiqueEmail(DateUtils.getDateFromString(DateUtils.SDF_ID_DAY_PERIOD.format(dateFinPeriode)), dateFinPeriode, Formats.DATE.formatValue(dateFinPeriode));
        } catch (BasicException ex) {
            LogToFile.log("sever", null, ex);
        } catch (IOException ex) {
            LogToFile.log("sever", null, ex);

        }

    }

    /**
     * Monthly close: same tax merge, register update and Z record as the daily close, but it sends
     * no report.
     */
    public void closeCaisseAutomatiqueMonth() throws BasicException {
        double htAmount = 0;
        double taxAmount = 0;
        List<TaxeLine> allTaxes = new ArrayList<TaxeLine>();
        List<TaxeLine> taxes = dlSales.getTaxeByDate();
        List<TaxeLine> taxesDivers = dlSales.getTaxeDiversByDate();
        allTaxes.addAll(taxes);
        int i = 0;
        int found = -1;
        for (TaxeLine taxeDiver : taxesDivers) {
            found = -1;
            i = 0;
            for (TaxeLine taxe : taxes) {
                if (taxeDiver.getId().equals(taxe.getId())) {
                    found = i;
                }
                i++;
            }
            if (found == -1) {
                allTaxes.add(taxeDiver);
                continue;
            }
            allTaxes.get(found).setHt(taxes.get(found).getHt() + taxeDiver.getHt());
            allTaxes.get(found).setTotal(taxes.get(found).getTotal() + taxeDiver.getTotal());
            allTaxes.get(found).setTax(taxes.get(found).getTax() + taxeDiver.getTax());

        }
        for (TaxeLine allTaxe : allTaxes) {
            htAmount += allTaxe.getHt();
            taxAmount += allTaxe.getTax();
        }
        double fondClose = 0;
        double caNet = dlSales.getCA();
        CaisseInfo caisse = dlSales.getCaisse(AppLocal.token);
        caisse.setOuverte(false);
        caisse.setDateClose(new Date());
        caisse.setUser_close(new UserInfo("0", "User Maintenance"));
        caisse.setFond_close(fondClose);
        //close caisse
        CaisseZ caisseZ = new CaisseZ();
        caisseZ.setDateClose(caisse.getDateClose());
        caisseZ.setDateOpen(caisse.getDateOpen());
        caisseZ.setCaisse(caisse.getId());
        caisseZ.setUser_close_id("0");
        caisseZ.setUser_open_id("0");
        caisseZ.setHtAmount(htAmount);
        caisseZ.setTaxAmount(taxAmount);
        caisseZ.setTtcAmount(caNet);
        try {

            Journal.writeToJET(new Event(170, "Traitement de fond de caisse", "0", "fon de caisse", new Date().getTime(), "" + caisseZ.getTtcAmount()));
            Date dateFinPeriode = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFinPeriode);
            // Goes back one month keeping the current time of day; Calendar clamps the day, so
            // running on the 31st before a 30-day month yields its 30th.
            calendar.add(Calendar.MONTH, -1);
            dateFinPeriode = calendar.getTime();
            // Period code "m" marks a monthly close.
            dlSales.closeCaisse(caisse, caisseZ, "m", allTaxes, "0", dateFinPeriode);
            dlSales.resetNumber();
            ArchivageService archivageUtils = new ArchivageService(dlSales, "0");
            archivageUtils.archivRecursive("m", dateFinPeriode);
        } catch (BasicException ex) {
            LogToFile.log("sever", null, ex);
        } catch (IOException ex) {
            LogToFile.log("sever", null, ex);

        }

    }

    /**
     * Yearly close, built the same way as the monthly one with period code "a".
     */
    public void closeCaisseAutomatiqueYear() throws BasicException {
        double htAmount = 0;
        double taxAmount = 0;
        List<TaxeLine> allTaxes = new ArrayList<TaxeLine>();
        List<TaxeLine> taxes = dlSales.getTaxeByDate();
        List<TaxeLine> taxesDivers = dlSales.getTaxeDiversByDate();
        allTaxes.addAll(taxes);
        int i = 0;
        int found = -1;
        for (TaxeLine taxeDiver : taxesDivers) {
            found = -1;
            i = 0;
            for (TaxeLine taxe : taxes) {
                if (taxeDiver.getId().equals(taxe.getId())) {
                    found = i;
                }
                i++;
            }
            if (found == -1) {
                allTaxes.add(taxeDiver);
                continue;
            }
            allTaxes.get(found).setHt(taxes.get(found).getHt() + taxeDiver.getHt());
            allTaxes.get(found).setTotal(taxes.get(found).getTotal() + taxeDiver.getTotal());
            allTaxes.get(found).setTax(taxes.get(found).getTax() + taxeDiver.getTax());

        }
        for (TaxeLine allTaxe : allTaxes) {
            htAmount += allTaxe.getHt();
            taxAmount += allTaxe.getTax();
        }
        double fondClose = 0;
        double caNet = dlSales.getCA();
        CaisseInfo caisse = dlSales.getCaisse(AppLocal.token);
        caisse.setOuverte(false);
        caisse.setDateClose(new Date());
        caisse.setUser_close(new UserInfo("0", "User Maintenance"));
        caisse.setFond_close(fondClose);
        //close caisse
        CaisseZ caisseZ = new CaisseZ();
        caisseZ.setDateClose(caisse.getDateClose());
        caisseZ.setDateOpen(caisse.getDateOpen());
        caisseZ.setCaisse(caisse.getId());
        caisseZ.setUser_close_id("0");
        caisseZ.setUser_open_id("0");
        caisseZ.setHtAmount(htAmount);
        caisseZ.setTaxAmount(taxAmount);
        caisseZ.setTtcAmount(caNet);
        try {

            Journal.writeToJET(new Event(170, "Traitement de fond de caisse", "0", "fon de caisse", new Date().getTime(), "" + caisseZ.getTtcAmount()));
            Date dateFinPeriode = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFinPeriode);
            // Goes back one year keeping the current time; a leap day clamps to the 28th.
            calendar.add(Calendar.YEAR, -1);
            dateFinPeriode = calendar.getTime();
            dlSales.closeCaisse(caisse, caisseZ, "a", allTaxes, "0", dateFinPeriode);
            dlSales.resetNumber();
            ArchivageService archivageUtils = new ArchivageService(dlSales, "0");
            archivageUtils.archivRecursive("a", dateFinPeriode);
        } catch (BasicException ex) {
            LogToFile.log("sever", null, ex);
        } catch (IOException ex) {
            LogToFile.log("sever", null, ex);

        }

    }

    /**
     * Builds and sends the synthesis report for [dateStart, dateEnd]; every exception is caught
     * and logged, so a failed query, export or send never reaches the caller.
     */
    public void sendStatistiqueEmail(Date dateStart, Date dateEnd, String title) {

        try {

            //get data of synthese

            List<PaymentLine> payments = dlStats.loadPaymentBetween(dateStart, dateEnd);
            dlStats.getNbOrderBetween(dateStart, dateEnd);
            // Cancelled turnover is shown as its own summary row.
            double caCanceled = dlStats.getCACanceledByCaisseId(dateStart, dateEnd);
            dlStats.getNbProduitBetween(dateStart, dateEnd).doubleValue();
            dlStats.getNbProduitDiversBetween(dateStart, dateEnd).doubleValue();
            double tvas = 0.0;
            List<TaxeLine> taxes = dlStats.getTaxeByDateBetween(dateStart, dateEnd);
            dlStats.getTaxeDiversByDateBetween(dateStart,dateEnd);

            // Per-user totals feed both the per-employee rows and the overall turnover figure.
            List<UserCaisseInfo> users = dlSales.getCAbyUser(dateStart, dateEnd);
            List<HourInfo> salesByHour = dlStats.loadSatisticByHour(dateStart, dateEnd);
            List<TurnoverInfo> salesByUnit = new ArrayList<TurnoverInfo>();
            salesByUnit.clear();
            // The unit breakdown is always by hour here, so the label code is "h" and rows read
            // like "14h".
            salesByUnit.addAll(salesByHour);
            String unit = "h";
            List<RankProductDiver> items_divers = dlStats.getRankItemDivers(dateStart,dateEnd);
            List<RankCategory> m_resultCategories =dlStats.getRankCategories(dateStart,dateEnd);
            // Each category gets its own product ranking, one query per category.
            for(RankCategory m_resultCategory: m_resultCategories){
                m_resultCategory.setRankProducts( dlStats.getRankItems(dateStart,dateEnd,m_resultCategory.getId()));
            }
            // Order-level discounts are the sum of the percentage and fixed-amount kinds.
            Double totalDiscount = dlStats.getTotalDiscountOrderOfType(dateStart,dateEnd, "pourcentage")+
                    dlStats.getTotalDiscountOrderOfType(dateStart,dateEnd, "somme");
            Double totalDiscountOnLines = dlStats.getTotalDiscountOnTicketLines(dateStart,dateEnd);
            double caBrut = 0.0;
            double caNet = 0.0;
            List<TaxeLine> allTaxes = new ArrayList<TaxeLine>();
            // A null tax list is treated as empty; the other lists are used as returned.
            if (taxes != null) {
                allTaxes.addAll(taxes);
            }

            // tvas is the sum of tax over the regular tax lines only.
            for (TaxeLine allTaxe : allTaxes) {
                caBrut += allTaxe.getHt();
                tvas += allTaxe.getTax();
            }
            // The total turnover is the sum of the per-user totals.
            for (UserCaisseInfo user : users) {
                caNet += user.getTotal();
            }

            // The register is fetched again by AppLocal.token so its funds and dates appear in the
            // summary.
            LinkedHashMap<String, String> data = getSynthesCaisseMap(unit, salesByUnit,  m_resultCategories,
                    items_divers,  caNet, caCanceled, tvas,  payments,  allTaxes,users,dlSales.getCaisse(AppLocal.token),dlSales.getMarqueNF(),dateStart,dateEnd,totalDiscount,totalDiscountOnLines);
            //make export excel

            ExportGeneratorHelper mEGH = new ExportGeneratorHelper(dateStart, dateEnd);

            // Both data sources and the closed-register flag must be set before loadData, which
            // reads the figures for the export.
            mEGH.setDlStats(dlStats);
            mEGH.setDlSales(dlSales);
            mEGH.setIsForClosedCaisse(true);
            mEGH.loadData();

            // The exporter is a shared instance, so the parent component, output directory and
            // file name are set again on every call.
            ExportTurnoverExcel mExportTurnoverExcel = ExportTurnoverExcel.getInstance();

            mExportTurnoverExcel.setComponentParent(null);
            mExportTurnoverExcel.setTemporaryDirectoryOutput();

            // The file name embeds the formatted start date, e.g. "Z-caisse (<start>).xlsx", and
            // is reused as the attachment name.
            String fileName = "Z-caisse (" + DateUtils.formatDate(dateStart) + ")" + ".xlsx";
            mExportTurnoverExcel.setFileName(fileName);

            // export returns the written file's path, or a value checked below when nothing usable
            // was produced.
            String resultExportFile = mExportTurnoverExcel.export(mEGH);

            System.out.println("Result path " + resultExportFile);

            //send email
            Email email = new Email();
            email.setFromAddress("Notifications", "no-reply@notifications.example");

            // Recipients are all users holding permission "5".
            List<User> recipients = dlUser.getUsersHavingPermission("5");
            for(User recipient: recipients){
                // Users without an e-mail address are skipped.
                if(recipient!=null && !recipient.getEmail().isEmpty())
                email.addRecipient(recipient.getName(), recipient.getEmail(), Message.RecipientType.TO);
            }
            // The HTML body is rendered from the ordered label-to-value map built above.
            HTMLBuilder emailHtml = new HTMLBuilder("Rapport de Synthese: " + title, data, null);
            email.setTextHTML(emailHtml.toString());
            email.setSubject("Rapport de Synthese: " + title);



            // The spreadsheet is attached only when the export returned a path other than
            // "canceled" that exists as a regular file; otherwise the mail goes out without it.
            if ((resultExportFile) != null && (!(resultExportFile).equals("canceled")) && (new File(resultExportFile).exists()) && (!(new File(resultExportFile).isDirectory()))) {

                DataSource sourceFile;
                sourceFile = new FileDataSource(resultExportFile);
                email.addAttachment(fileName, sourceFile);

            }
            Mailer.sendMailParametred(email);


        } catch (Exception ex) {

            LogToFile.log("sever", ex.getMessage(), ex);
        }

    }

    /**
     * Returns the report as an insertion-ordered map of label to formatted value; rows with an
     * empty value act as section titles.
     */
    public LinkedHashMap<String, String> getSynthesCaisseMap(String chiffePerUnit, List<TurnoverInfo> salesByUnit, List<RankCategory> categories,
                                                             List<RankProductDiver> items_divers, double caNet,  double caCanceld,
                                                             double tvas, List<PaymentLine> payments, List<TaxeLine> taxes,List<UserCaisseInfo> users,CaisseInfo caisse,MarqueNFC marqueNF,Date dateStart,Date dateEnd,
                                                             Double discountOrders,Double discountOnLines) {
        // Insertion order gives the report's row order; a repeated key overwrites the earlier
        // value but keeps the earlier position, which is why headings carry extra spaces to stay
        // distinct from data rows.
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
        data.put("Journal de synthèse","");
        data.put(" Periode de "+PrinterHelper.dateFormatterFull.format(dateStart),"");
        data.put(" à "+PrinterHelper.dateFormatterFull.format(dateEnd),"");
        data.put("Chiffre d'affaire par mode de paiement","");

        // One row per payment type; credit notes ("Avoir") are split by sign instead.
        for (PaymentLine paymentLine : payments) {
            if (!paymentLine.getM_PaymentType().equals("Avoir")) {
                data.put(paymentLine.getM_PaymentType(), Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()));
            } else {
                // A positive credit amount counts as collected, zero or negative as paid out;
                // several lines of the same sign overwrite one another.
                if (paymentLine.getM_PaymentValue() > 0) {
                    data.put( "Avoir Encaissé",Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()));
                } else {
                    data.put( "Avoir Décaissé",Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()));

                }

            }
        }

        // Each category title shows its turnover, followed by rows like "3 * name" with the
        // product's turnover.
        for(RankCategory categorie: categories){
           data.put(categorie.getName()+" : "+categorie.getTurnover(),"");
            List<RankProduct> rankProducts = categorie.getRankProducts();
            for(RankProduct rankProduct:rankProducts){
               data.put(rankProduct.getQuantity()+" * " + rankProduct.getName(),rankProduct.getTurnover());
            }
        }


        // The miscellaneous section appears only when there are such items, headed by the sum of
        // their turnovers.
        if (items_divers != null && items_divers.size() > 0) {
            double divers_turnover = 0.0;
            for (RankProductDiver items_diver : items_divers) {
                divers_turnover = divers_turnover + (items_diver.getTurnover());
            }


            data.put("Produits Divers : " + AppVarUtils.printPrice(divers_turnover),"");
            for (RankProductDiver items_diver : items_divers) {
                data.put(AppVarUtils.printMultiply(items_diver.getQuantity()) + " * " + items_diver.getName(), AppVarUtils.printPrice(items_diver.getTurnover()));
            }


        }

        data.put("Chiffre d'affaire par employé","");
        for(UserCaisseInfo user: users){
            data.put(user.getName(),user.printTotal());
        }

        // The heading word follows the unit code: "h" gives hour, "j" gives day, anything else
        // month.
        data.put(" Chiffre d'affaire par " + (chiffePerUnit.equals("h") ? "heure" : (chiffePerUnit.equals("j") ? "jour" : "mois"))+"  ","");

        for (TurnoverInfo entry : salesByUnit) {
            Integer key = entry.getIndex();
            Double value = entry.getturnover();
            // For "h" index 14 gives "14h"; for "j" index 5 gives "Le 5" plus the month of
            // dateStart (getMonth is zero-based, hence +1); otherwise the index itself is taken as
            // a month number.
            String numberUnit = chiffePerUnit.equals("h")?key+"h": chiffePerUnit.equals("j")? "Le "+key+" "+ DateUtils.getNameOfMonth(dateStart.getMonth()+1):DateUtils.getNameOfMonth(key.intValue());
            data.put(numberUnit,Formats.CURRENCY.formatValue(value));
        }



        data.put(" TVA ","");
        // The amount to remit is the tax total passed in, followed by one row per tax line.
        data.put("TVA à reverser ",Formats.CURRENCY.formatValue(tvas) );
        for (TaxeLine taxe : taxes) {
            data.put("TVA " + (taxe.getName()), Formats.CURRENCY.formatValue(taxe.getTax()));
        }
        data.put(" Réduction et promotions ","");
        // Discount values are the Double totals received, unboxed for formatting.
        data.put("Réductions sur les commandes ", Formats.CURRENCY.formatValue(discountOrders));
        data.put("Réductions sur les articles ", Formats.CURRENCY.formatValue(discountOnLines));

        data.put(" Résumé ","");
        data.put("Chiffre d'affaire total  ", Formats.CURRENCY.formatValue(caNet));
        data.put("Chiffre d'affaire Annulé ", Formats.CURRENCY.formatValue(caCanceld));
        // The opening fund is shown only when positive.
        if (caisse != null && caisse.getFond_caisse() > 0) {
            data.put( "Fond de caisse à l'ouverture ", Formats.CURRENCY.formatValue(caisse.getFond_caisse()));

        }
        // The closing fund is shown only when positive and the register opened before it closed.
        if (caisse != null && caisse.getFond_close() > 0 && caisse.getDateOpen().before(caisse.getDateClose())) {
            data.put("Fond de caisse à la fermeture ", Formats.CURRENCY.formatValue(caisse.getFond_close()));
        }
        return data;

    }

}
