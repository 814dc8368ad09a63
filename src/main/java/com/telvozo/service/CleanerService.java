/*
 * Deletes day, month and year closures whose period falls on or after the current date, and
 * refuses to do so while the register counts as open. The constructor takes the application view
 * from shared storage and the items data bean from it, and fixes the reference date when the
 * instance is created, so one instance always compares against that moment. For each period code,
 * the latest closure id is parsed into a date and walked backwards one unit at a time, collecting
 * ids until an earlier unit is reached. Each collected id is then passed to the data layer for
 * deletion.
 */
package com.telvozo.service;

import com.telvozo.basic.BasicException;
import com.telvozo.basic.BasicStorage;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CleanerService {

  private AppView m_App;
  private DataLogicItems m_dlItems;
  private Date m_today;
  /**
   * Period codes, processed in this order; each one also selects the id format and the calendar
   * step used by the cleanup loop.
   */
  private final String[] periods = new String[]{"j", "m", "a"};

  /**
   * Private, so instances come only from build(); it fails at once when the application root has
   * not been stored yet.
   */
  private CleanerService() {
    m_App = (AppView) BasicStorage.getObject(BasicStorage.APP_ROOT_INSTANCE);
    if (m_App == null)
      throw new UnsupportedOperationException("Une erreur est survenu lors d'initialisation de m_AppView");
    m_dlItems = (DataLogicItems) m_App.getBean("com.telvozo.dao.DataLogicItems");
    m_today = new Date();
  }
  /**
   * Reads the register tied to the current token. A missing register and a failed lookup both
   * count as open, so the cleanup below refuses to run in those cases.
   */
  private boolean isPosOpen() {
    try {
      CaisseInfo m_caisse = m_dlItems.getCaisse(AppLocal.token);
      if (m_caisse == null) {
        return true; // aucune caisse trouvée : considérée comme ouverte
      } else {
        return m_caisse.isOuverte(); // si caisse ouverte == TRUE
      }
    } catch (BasicException ex) {
      Logger.getLogger(CleanerService.class.getName()).log(Level.SEVERE, null, ex);

    }
    return true; // return en cas d'erreur
  }

  public static CleanerService build() {
    return new CleanerService();
  }
  
  // Supprime les clôtures (jour, mois, année) datées d'aujourd'hui ou d'après
  public void cleanClotureAfterToday() throws BasicException {
    if (isPosOpen()) {
      throw new UnsupportedOperationException("La caisse est déjà ouverte, veuillez fermer la caisse d'abord");
    }
    Calendar mCalendar = Calendar.getInstance();
    for (String period : periods) {
      GrandTotalPeriode grandTotalPeriode = m_dlItems.getLastGrandTotalPeriode(period);
      List<String> ids_to_clean = new ArrayList<>();
      if (grandTotalPeriode != null) {
        Date lastDateInsered;
        String id = null;
        switch (period) {
          case "j":
            // The day id is parsed as yyyyMMdd; an id that cannot be parsed gives null, and then
            // nothing is collected for this period.
            lastDateInsered = DateUtils.validateDateFormat(grandTotalPeriode.getId(), "yyyyMMdd");
            if (lastDateInsered != null) {
              // Parsed ids fall at midnight, so after() alone misses today's closure, and the
              // field comparison adds it. Example: if the latest closure is two days ahead, the
              // loop collects that day, the day before it and today, then stops at yesterday.
              while (lastDateInsered.after(m_today)
                      || (lastDateInsered.getDate() == m_today.getDate()
                      && lastDateInsered.getMonth() == m_today.getMonth()
                      && lastDateInsered.getYear() == m_today.getYear())) {
                mCalendar.setTime(lastDateInsered);
                id = DateUtils.SDF_ID_DAY_PERIOD.format(mCalendar.getTime());
                ids_to_clean.add(id);
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                lastDateInsered = mCalendar.getTime();
              }
            }
          System.out.println("lastDateInsered" + lastDateInsered);
            break;
          case "m":
            lastDateInsered = DateUtils.validateDateFormat(grandTotalPeriode.getId(), "yyyyMM");
            if (lastDateInsered != null) {
              // The same walk by month: later months match through after(), and the current month
              // matches by its month and year fields.
              while (lastDateInsered.after(m_today)
                      || (lastDateInsered.getMonth() == m_today.getMonth()
                      && lastDateInsered.getYear() == m_today.getYear())) {
                mCalendar.setTime(lastDateInsered);
                id = DateUtils.SDF_ID_MONTH_PERIOD.format(mCalendar.getTime());
                ids_to_clean.add(id);
                mCalendar.add(Calendar.MONTH, -1);
                lastDateInsered = mCalendar.getTime();
              }
            }
          	System.out.println("lastMonthInsered" + lastDateInsered);
            break;
          case "a":
            lastDateInsered = DateUtils.validateDateFormat(grandTotalPeriode.getId(), "yyyy");
            if (lastDateInsered != null) {
              // Only the year field is compared, so the current year's closure and any later ones
              // are collected.
              while (lastDateInsered.after(m_today)
                      || (lastDateInsered.getYear() == m_today.getYear())) {
                mCalendar.setTime(lastDateInsered);
                id = DateUtils.SDF_ID_YEAR_PERIOD.format(mCalendar.getTime());
                ids_to_clean.add(id);
                mCalendar.add(Calendar.YEAR, -1);
                lastDateInsered = mCalendar.getTime();
              }
            }
            break;
          default:
            break;
        }
      }
      // Deletion runs once per id after the whole list is built; an exception from cleanByPeriodId
      // propagates and leaves the remaining ids and later periods untouched.
      if (ids_to_clean.size() > 0) {
        Iterator<String> iterator = ids_to_clean.iterator();
        while (iterator.hasNext()) {
          String idPeriodToClean = iterator.next();
          m_dlItems.cleanByPeriodId(idPeriodToClean);
        }
      }
      System.out.println("List : " + ids_to_clean);
      System.out.println("grandTotalPeriode : " + grandTotalPeriode);
    }
  }
}
