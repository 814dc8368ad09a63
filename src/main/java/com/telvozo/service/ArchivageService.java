package com.telvozo.service;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.Duplicata;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.config.JPanelConfigBack;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.ArchivPeriode;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.Facture;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.ticket.GrandTotalTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TotaleEncaissement;
import com.telvozo.pos.util.CSVUtil;
import com.telvozo.pos.util.DateUtils;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.LogToFile;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;

public class ArchivageService {
	
	private String archivDirectoryString = System.getProperty("user.home") + File.separator + "procaisse-properties"
			+ File.separator + "archive";
	private DataLogicSales dlSales;
	private File directoryArchive;
	private Calendar calendar = Calendar.getInstance();
	private List<String> files = new ArrayList<String>();
	File fileJournal = new File(AppLocal.JOURNAL_FILE);
	int periodeIncrement;
	SimpleDateFormat dateSignatureFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	SimpleDateFormat idJoursPeriode = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat idMoisPeriode = new SimpleDateFormat("yyyyMM");
	SimpleDateFormat idAnnePeriode = new SimpleDateFormat("yyyy");
	SimpleDateFormat dateFormatterId;
	private String idUser;

	public ArchivageService(DataLogicSales dataLogicSales, String idUser) throws IOException {
		this.idUser = idUser;
		this.dlSales = dataLogicSales;
		directoryArchive = new File(archivDirectoryString);

		if (!directoryArchive.exists()) {
			FileUtils.forceMkdir(directoryArchive);
		}

	}

	/**
	 * Archiver les factures d'un période(Jours,mois,année) La méthode archiver les
	 * Grands totaux correspondant à la période donnée,ainsi que les tickets de la
	 * période donnée elle extrait les donnée dans des fichier CSV puis les zip
	 * 
	 * @param typePeriode
	 *            type de la période
	 * @param dateFinArchivage
	 *            date de fin d'archivage
	 * @throws BasicException
	 * @throws IOException
	 * @throws ParseException
	 * @throws Exception
	 */
	public void archiver(String typePeriode, Date dateFinArchivage)
			throws BasicException, IOException, ParseException, Exception {
		switch (typePeriode) {
		case "j":
			periodeIncrement = Calendar.DATE;
			dateFormatterId = idJoursPeriode;
			break;
		case "a":
			periodeIncrement = Calendar.YEAR;
			dateFormatterId = idAnnePeriode;
			break;
		case "m":
			periodeIncrement = Calendar.MONTH;
			dateFormatterId = idMoisPeriode;
			break;
		default:
			periodeIncrement = Calendar.DATE;
			dateFormatterId = idJoursPeriode;
			break;
		}
		/*
		 * Récupérer le premier totale ticket, si la base ne contiens aucun ticket alors
		 * on ne peut pas archiver
		 */
		GrandTotalTicket firstGrandTotalTicket = dlSales.getFirstTotalTicket();
		if (firstGrandTotalTicket != null) {

			Date dateStartArchivage = firstGrandTotalTicket.getTimestampGDH();

			ArchivPeriode lastArchiv = dlSales.getLastArchivPeriode(typePeriode);
			if (lastArchiv != null) {
				/*
				 * Cas où il ya Déjà un archivage : on récupère la date de l'arhivage puis on
				 * archive les périodes qui viennent apres
				 */
				dateStartArchivage = DateUtils.getDateFromString(lastArchiv.getId());
				calendar.setTime(dateStartArchivage);

				while (dateStartArchivage.before(dateFinArchivage)
						&& !lastArchiv.getId().equals(dateFormatterId.format(dateFinArchivage))) {

					GrandTotalPeriode grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);

					if (grandTotalPeriodeCorrespondant != null) {

						String chemin = archivDirectoryString + File.separator
								+ grandTotalPeriodeCorrespondant.getId() + ".zip";
						if (new Integer(lastArchiv.getId()) < new Integer(dateFormatterId.format(dateStartArchivage))
								&& !DateUtils.isToday(dateStartArchivage)) {

							dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant,
									lastArchiv.getSignature(), chemin, idUser);
							signerZipFile(dlSales.getLastArchivPeriode(typePeriode));

						}

					}
					calendar.add(periodeIncrement, 1);
					dateStartArchivage = calendar.getTime();
					lastArchiv = dlSales.getLastArchivPeriode(typePeriode);

				}

				if (lastArchiv != null
						&& new Integer(lastArchiv.getId()) < new Integer(dateFormatterId.format(dateFinArchivage))
						&& !DateUtils.isToday(dateStartArchivage)) {


					GrandTotalPeriode grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);

					if (grandTotalPeriodeCorrespondant != null) {

						dlSales.deleteLigneById("ARCHIV_PERIODE", dateFormatterId.format(dateFinArchivage));
						ArchivPeriode archivPeriodeAncienne = dlSales.getLastArchivPeriode(typePeriode);
						String chemin = archivDirectoryString + File.separator
								+ grandTotalPeriodeCorrespondant.getId() + ".zip";
						if (archivPeriodeAncienne != null) {
							dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant,
									archivPeriodeAncienne.getSignature(), chemin, idUser);

						} else {

							dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, null, chemin, idUser);

						}

						signerZipFile(dlSales.getLastArchivPeriode(typePeriode));

					}
				}
			} else {
				/*
				 * Cas où on a jamais fait un archivage on commence par la date du tout premier
				 * Grand total crée, puis on fais l'archivage jusqu'a la date donnée
				 */
				String chemin = "";
				if (new Integer(dateFormatterId.format(dateStartArchivage)) <= new Integer(
						dateFormatterId.format(dateFinArchivage)) && !DateUtils.isToday(dateStartArchivage)) {

					GrandTotalPeriode grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);

					if (grandTotalPeriodeCorrespondant != null) {
						chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId() + ".zip";
						dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, null, chemin, idUser);
						lastArchiv = dlSales.getLastArchivPeriode(typePeriode);
						signerZipFile(lastArchiv);
					}
					calendar.setTime(dateStartArchivage);
					calendar.add(periodeIncrement, 1);
					dateStartArchivage = calendar.getTime();

				}

				while (dateStartArchivage.before(dateFinArchivage) && !DateUtils.isToday(dateStartArchivage)) {

					if (lastArchiv == null || new Integer(lastArchiv.getId()) < new Integer(dateFormatterId.format(dateFinArchivage))) {
						/*
						 * Cas où rien n'est encore archivé, ou où l'id de l'archiv périod est inférieur que l'id de la date
						 * d'arhivage
						 */

						GrandTotalPeriode grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);

						if (grandTotalPeriodeCorrespondant != null) {
							chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId()
									+ ".zip";
							dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant,
									lastArchiv == null ? null : lastArchiv.getSignature(), chemin, idUser);
							signerZipFile(dlSales.getLastArchivPeriode(typePeriode));
						}
					}

					calendar.add(periodeIncrement, 1);
					dateStartArchivage = calendar.getTime();
					lastArchiv = dlSales.getLastArchivPeriode(typePeriode);
				}

				if (lastArchiv != null
						&& new Integer(lastArchiv.getId()) < new Integer(dateFormatterId.format(dateFinArchivage))
						&& !DateUtils.isToday(dateStartArchivage)) {
					GrandTotalPeriode grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateFinArchivage);

					if (grandTotalPeriodeCorrespondant != null) {
						dlSales.deleteLigneById("ARCHIV_PERIODE", grandTotalPeriodeCorrespondant.getId());
						ArchivPeriode archivPeriodeAncienne = dlSales.getLastArchivPeriode(typePeriode);
						chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId() + ".zip";
						if (archivPeriodeAncienne != null) {
							dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant,
									archivPeriodeAncienne.getSignature(), chemin, idUser);

							signerZipFile(dlSales.getLastArchivPeriode(typePeriode));

						} else {

							dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, null, chemin, idUser);

							signerZipFile(dlSales.getLastArchivPeriode(typePeriode));
						}
					}
				}
			}

			/* Afficher un message d'achivage réussie */
			new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Archivage a été effectué avec succès.",
					1500, NPosition.CENTER);
		}

	}

	/**
	 * Cette cette méthode a pour but d'archiver une période(Jours,mois ou année)
	 * 
	 * @param typePeriode    type de la période
	 * @param periodeDate    date de la période précise
	 * @return : le grand total de la période archivée
	 * @throws BasicException
	 * @throws IOException
	 * @throws ParseException
	 * @throws Exception
	 */
	public GrandTotalPeriode archivPeriod(String typePeriode, Date periodeDate)
			throws BasicException, IOException, ParseException, Exception {
		/* Tableau d'erreurs trouvées lors des vérifications */
		List<String> errors = new ArrayList<String>();
		String id;
		switch (typePeriode) {
		case "a":
			id = idAnnePeriode.format(periodeDate);
			break;
		case "j":
			id = idJoursPeriode.format(periodeDate);
			break;
		case "m":
			id = idMoisPeriode.format(periodeDate);
			break;
		default:
			id = idJoursPeriode.format(periodeDate);
			break;
		}
		
		/* Récuperer le grand total de la période */
		GrandTotalPeriode grandTotalPeriode = dlSales.getGrandTotalPeriodeById(id);
		/* Récuperer les factures de la période donnée */
		List<Facture> factures = dlSales.getFacturesByPeriode(typePeriode, periodeDate);
		/* Vréfier que chaque facture est bel et bien signé */
		errors.addAll(cheackFactures(factures));
		/* Récuperer les duplicata de la période donnée */
		List<Duplicata> duplicatas = dlSales.getDuplicataByPeriode(typePeriode, periodeDate);
		/* Récuperer les Grands totaux tickets de la période donnée */
		List<GrandTotalTicket> grandTotalTickets = dlSales.getGrandTotalTicketByPeriode(typePeriode, periodeDate);
		/* Récuperer les Tickets de la période donnée */
		List<TicketInfo> tickets = dlSales.getTicketsByPeriode(typePeriode, periodeDate);
		/* Vréfier que chaque entete est bel et bien signé */
		errors.addAll(cheackEnteteBetween(typePeriode, periodeDate));
		/* Récupérer les totaux d'encaissements */
		List<TotaleEncaissement> totaleEncaissements = dlSales.getTotalEncaissementByPeriode(typePeriode, periodeDate);
		/* Récuperer les jet de la période donnée */
		List<String> eventList = getListEventByPeriode(typePeriode, periodeDate);
		/* Vréfier que chaque jet est bel et bien signé */
		errors.addAll(cheackEvents(eventList));
		createCSVFilesAndZipIt(grandTotalPeriode, factures, grandTotalTickets, tickets, totaleEncaissements, eventList,
				duplicatas, errors);
		return grandTotalPeriode;
	}

	/**
	 * Cette méthode va créer des fichiers CSV : factures,duplicatas,tickest,jet
	 * d'une période données dans le dossier "archive"
	 * 
	 * @param grandTotalPeriode
	 *            le grand total de la période données
	 * @param factures
	 *            les facturess de la période données
	 * @param grandTotalTickets
	 *            les grands totaux tickets de la période données
	 * @param tickets
	 *            les tickets de la période données
	 * @param totaleEncaissements
	 *            les totaux encaissements
	 * @param eventList
	 *            les logs de la période données
	 * @param duplicatas
	 *            les duplicatas de la période données
	 * @param errors
	 *            les erreurs de la période données
	 * @throws BasicException
	 * @throws ParseException
	 * @throws Exception
	 */
	public void createCSVFilesAndZipIt(GrandTotalPeriode grandTotalPeriode, List<Facture> factures,
			List<GrandTotalTicket> grandTotalTickets, List<TicketInfo> tickets,
			List<TotaleEncaissement> totaleEncaissements, List<String> eventList, List<Duplicata> duplicatas,
			List<String> errors) throws BasicException, ParseException, Exception {
		try {
			/* Créer un fichier CSV pour enregistrer les factures de la périod donnée */
			String pathFactures = "archive" + File.separator + "factures.csv";
			File fileFacture = new File(pathFactures);
			Facture f = new Facture();
			String enteteFacture = f.getEntete();
			CSVUtil.writeStringsToCSVFile(fileFacture, factures, enteteFacture);

			/* Créer un fichier CSV Cette fois-ci pour les duplicatas de la période donnée */
			String pathDuplicatas = "archive" + File.separator + "duplicatas.csv";
			File fileDuplicata = new File(pathDuplicatas);
			Duplicata d = new Duplicata();
			String enteteDuplicata = d.getEntete();
			CSVUtil.writeStringsToCSVFile(fileDuplicata, duplicatas, enteteDuplicata);

			/* Crétion du fichier CSV contenant les tickets de la période donnée */
			String pathTicket = "archive" + File.separator + "tickets.csv";
			File fileTicket = new File(pathTicket);
			TicketInfo ticketNull = new TicketInfo();
			String enteteTicket = ticketNull.getEntete();
			List<String> listTicket = new ArrayList<String>();
			listTicket.add(enteteTicket.toString());
			for (TicketInfo ticket : tickets) {
				ticket.setPayments(dlSales.findPaymetsByIdTicket(ticket.getId()));
				List<TicketLineInfo> lines = dlSales.loadLines(ticket.getId());
				List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ticket.getId());
				lines.addAll(linesExterne);
				ticket.setLines(lines);
				listTicket.add(ticket.toString());
				/* Ajouter les détails achat */
				{
					for (TicketLineInfo line : ticket.getLines()) {
						if (!(line.isNext())) {
							listTicket.add(line.getID() + " , " + line.getNameProduct() + " , " + line.getPrice()
									+ " , " + line.getTaxInfo().getName());
						}

					}
				}

				/* Ajouter les détails paiements */
				{
					double renduMonnaie = 0;
					for (PaymentInfo payment : ticket.getPayments()) {

						listTicket.add(payment.getName() + " , " + payment.printTendered());
						renduMonnaie += payment.getTendered() - payment.getTotal();
					}
					{
						for (PaymentInfo payment : ticket.getPayments()) {
							if (renduMonnaie > 0) {
								if (payment.getTendered() - payment.getTotal() > 0) {
									listTicket.add("Rendu " + payment.getName() + " , " + Formats.CURRENCY.formatValue(
											(payment.getTendered() - payment.getTotal())));

								}
							}

						}
					}

				}

			}
			FileUtils.writeLines(fileTicket, listTicket);

			/* Créer un fichier CSV pour enregistrer les totaux encaissements de la périod donnée */
			String pathTotal = "archive" + File.separator + "total_encaissement.csv";
			File fileTotalEncaissement = new File(pathTotal);
			TotaleEncaissement totaleEncaissementNull = new TotaleEncaissement();
			String enteteTotalEncaissement = totaleEncaissementNull.getEntete();
			CSVUtil.writeStringsToCSVFile(fileTotalEncaissement, totaleEncaissements, enteteTotalEncaissement);

			/* Créer un fichier CSV pour les grands total tickets de la période donnée */
			String pathGrandTTicket = "archive" + File.separator + "grand_total_ticket.csv";
			File fileGrandTTicket = new File(pathGrandTTicket);
			GrandTotalTicket grandTotalTicketNull = new GrandTotalTicket();
			String enteteTotaltickets = grandTotalTicketNull.getEntete();
			CSVUtil.writeSignedStringsToCSVFile(fileGrandTTicket, grandTotalTickets, enteteTotaltickets, idUser,
					errors);

			/* Le journal des évènements de la période donnée */
			String pathtJETPeriode = "archive" + File.separator + "JET_periode.csv";
			File fileJETPeriode = new File(pathtJETPeriode);
			FileUtils.writeLines(fileJETPeriode, eventList);

			/* rapport d'erreurs si les errors: proviennent de plusieurs source*/
			String pathtErros = "archive" + File.separator + "Rapport.txt";
			File fileErrors = new File(pathtErros);
			FileUtils.writeLines(fileErrors, errors);

		} catch (IOException ex) {
			LogToFile.log("sever", null, ex);
			JFrame frame = new JFrame();
			/* Afficher un message d'une erreur specifique*/
			new NotifyWindow(frame, NotifyType.ERROR_NOTIFICATION, "Une erreur est servenu.", 2500, NPosition.CENTER);
			throw ex;
		}
	}

	/**
	 * Cette méthode écrit la signature de l'archivage dans le dossier "archive",
	 * zippe ce dossier sous le nom de l'id de l'archivage puis programme la
	 * suppression du dossier
	 * 
	 * @param archivPeriode
	 *            l'objet qui contient l'id ,date et type de l'archivage
	 * @throws IOException
	 */
	public void signerZipFile(ArchivPeriode archivPeriode) throws IOException {
		List<String> sign = new ArrayList<String>();
		sign.add(archivPeriode.getSignature());
		FileUtils.writeLines(new File("archive" + File.separator + "signature.txt"), sign);
		try {
			JPanelConfigBack.zipFolder("archive",
					directoryArchive.getAbsolutePath() + File.separator + archivPeriode.getId() + ".zip");
		} catch (Exception ex) {
			LogToFile.log("sever", null, ex);
		}
		FileUtils.forceDeleteOnExit(new File("archive"));

	}

	/**
	 * Cette méthode renvoi en tableaux les Logs dans une période donné
	 * 
	 * @param typePeriode type de période(jours,mois,année)
	 * @param datePeriode Date de la période
	 * @return la ligne d'entête suivie des lignes du journal de la période
	 * @throws IOException
	 * @throws ParseException
	 */
	public List<String> getListEventByPeriode(String typePeriode, Date datePeriode)
			throws IOException, ParseException {
		SimpleDateFormat idDateFormatter;
		switch (typePeriode) {
		case "j":
			idDateFormatter = DateUtils.SDF_ID_DAY_PERIOD;
			break;
		case "m":
			idDateFormatter = DateUtils.SDF_ID_MONTH_PERIOD;
			break;
		case "a":
			idDateFormatter = DateUtils.SDF_ID_YEAR_PERIOD;
			break;
		default:
			idDateFormatter = DateUtils.SDF_ID_DAY_PERIOD;
			break;
		}
		if (fileJournal.exists()) {
			List<String> allDatas = FileUtils.readLines(fileJournal, "ISO-8859-15");
			String datas[] = new String[6];
			if (allDatas != null && !allDatas.isEmpty()) {
				List<String> listeEvent = new ArrayList<String>();
				/* Ajouter une première ligne avec les noms des colonnes */
				StringBuilder entete = new StringBuilder();
				entete.append("ID");
				entete.append(",");
				entete.append("Code evenement");
				entete.append(",");
				entete.append("Descriptif");
				entete.append(",");
				entete.append("Code Operateur");
				entete.append(",");
				entete.append("Horodatage");
				entete.append(",");
				entete.append("Informations");
				entete.append(",");
				entete.append("Signature");
				listeEvent.add(entete.toString());
				/* Parcourir le journal du plus récent au plus ancien, sans la ligne d'entête */
				for (int i = allDatas.size() - 1; i > 0; --i) {
					datas = allDatas.get(i).split(",");
					Date tmpDate;
					tmpDate = DateUtils.SDF_DATE_SIGNATURE.parse(datas[4]);
					if (new Integer(idDateFormatter.format(tmpDate)).intValue() == new Integer(
							idDateFormatter.format(datePeriode)).intValue()) {
						listeEvent.add(allDatas.get(i));
					} else if (new Integer(idDateFormatter.format(tmpDate)) < new Integer(
							idDateFormatter.format(datePeriode))) {
						return listeEvent;
					}
				}
				return listeEvent;
			}
		} else {
			return new ArrayList<String>();
		}
		return new ArrayList<String>();
	}

	/**
	 * Cette méthode fait un archivage d'une date données,mais en faisant un archivage récursive de la période jour.si la période est
	 * année le code archiver les périodes(j,m,a) si la période est jour le code
	 * archive la période(j) et si la période est mois le code archive les
	 * périodes(j,m)
	 * 
	 * @param typePeriode type de période(j,m,a)
	 * @param dateFinArchivage  date de fin de l'archivage
	 * @throws IOException
	 */
	public void archivRecursive(String typePeriode, Date dateFinArchivage) throws IOException {
		/* Appèler la méthode d'archivage */
		try {
			switch (typePeriode) {
			case "a":
				/* Appeler le méthodes d'archivage */
				archiver("j", dateFinArchivage);
				archiver("m", dateFinArchivage);
				archiver(typePeriode, dateFinArchivage);
				break;
			case "j":
				/* Appeler la méthode d'archivage */
				archiver(typePeriode, dateFinArchivage);
				break;
			case "m":
				/* Appeler la méthode d'archivage */
				archiver("j", dateFinArchivage);
				archiver(typePeriode, dateFinArchivage);
				break;
			default:
				break;

			}
		} catch (ParseException ex) {
			LogToFile.log("sever", null, ex);
		} catch (Exception ex) {
			LogToFile.log("sever", null, ex);
		}
	}


	/**
	 * Cette méthode  a pour rôle de vérifier que les Jet recupérés dans une période données sont signés correctement,
	 * la méthode compare les deux signature d'un jet ligne n et ligne n+1
	 * 
	 * @param eventsString   Les logs dans une période données
	 * @return Les erreurs trouvées lors de la vérifications
	 * @throws SQLException
	 * @throws IOException
	 */
	public List<String> cheackEvents(List<String> eventsString) throws SQLException, IOException {
		StringBuilder errors = new StringBuilder();
		List<String> errorsList = new ArrayList<String>();
		String emprinte;
		String signature;
		try {
			if (eventsString.size() > 1) {
				Event previousSigned = new Event(eventsString.get(eventsString.size() - 1));
				for (int i = eventsString.size() - 2; i > 0; i--) {
					Event ligne = new Event(eventsString.get(i));
					emprinte = ligne.getEmprinte() + "," + "O" + "," + previousSigned.getSignature();
					signature = DataLogicSales.signer(emprinte);
					if (!signature.equals(ligne.getSignature())) {
						errors.append(ligne.getId() + " ");
						errorsList.add("Event JET :{" + ligne.toString() + "}");
					}
					previousSigned = ligne;

				}
			}

		} catch (Exception ex) {
			LogToFile.log("sever", null, ex);
		}
		if (errors.length() > 0) {
			Journal.writeToJET(
					new Event(90, "Détection d'un défaut d'intégrité", "", "défaut aux lignes du JET", new Date().getTime(), errors.toString()));
		}
		return errorsList;
	}

	/**
	 * Cette méthode  a pour rôle de vérifier que les factures recupérés dans une période donnée sont tous signés correctement en faisant une comparaisons entre la signature calculé et 
	 * la signature recupéré à partir de la base de donnée
	 * 
	 * @param factures   les factures de la période donnée
	 * @return les erreurs trouvées lors de la vérifications
	 * @throws SQLException
	 * @throws IOException
	 */
	public List<String> cheackFactures(List<Facture> factures) throws SQLException, IOException {
		StringBuilder errors = new StringBuilder();
		List<String> errorsFactures = new ArrayList<String>();
		String emprinte;
		String signature;
		boolean isFirst = true;
		if (factures.size() > 0) {
			Facture previousSigned = factures.get(0);
			for (Facture ligne : factures) {
				if (!isFirst) {
					emprinte = ligne.getEmprinteWithoutPreviousSignature() + "," + "O" + ","
							+ previousSigned.getSignature();
					signature = DataLogicSales.signer(emprinte);
					if (!signature.equals(ligne.getSignature())) {
						errors.append(ligne.getId() + " ");
						errorsFactures.add(ligne.toString());
					}

				}
				isFirst = false;
				previousSigned = ligne;
			}
		}
		if (errors.length() > 0) {
			Journal.writeToJET(
					new Event(90, "Détection d'un défaut d'intégrité", "", "défaut aux Factures", new Date().getTime(), errors.toString()));
		}
		return errorsFactures;
	}

	/**
	 * Cette méthode  a pour rôle de vérifier que les Entetes recupérés dans une période données sont signés correctement,
	 * la méthode compare les deux signature d'un Entete ligne n et ligne n+1
	 * 
	 * @param typePeriode type de période
	 * @param myDate date de la période donnée
	 * @return les erreurs trouvées lors de la vérifications
	 * @throws SQLException
	 * @throws BasicException
	 * @throws IOException
	 */
	public List<String> cheackEnteteBetween(String typePeriode, Date myDate) throws SQLException, BasicException, IOException {
		List<EnteteInfo> entetes = dlSales.getEnteteBetween(typePeriode, myDate);
		List<String> errors = new ArrayList<String>();
		StringBuilder errorsString = new StringBuilder();
		String emprinte;
		String signature;
		boolean isFirst = true;
		int numeroLigne = 1;
		System.out.println("entetes.size() : " + entetes.size());
		if (entetes.size() > 0) {
			System.out.println("numeroLigne : " + numeroLigne);

			EnteteInfo previousSigned = entetes.get(0);
			for (EnteteInfo ligne : entetes) {
				numeroLigne++;
				if (!isFirst && ligne.getGrandTotalTicket() != null) {
					emprinte = ligne.getEmprinteWithoutPreviousSignature() + "," + "O" + ","
							+ previousSigned.getSignature();
					signature = DataLogicSales.signer(emprinte);
					if (!signature.equals(ligne.getSignature())) {
						errors.add(ligne.getObjectAsString());
						errorsString.append(ligne.getId() + " ");
					}
				} else if (ligne.getGrandTotalTicket() == null) {
				}
				isFirst = false;
				previousSigned = ligne;
			}

		}

		if (errors.size() > 0) {
			Journal.writeToJET(
					new Event(90, "Détection d'un défaut d'intégrité", "", "défaut aux Entetes", new Date().getTime(), errorsString.toString()));
		}
		return errors;
	}

}
