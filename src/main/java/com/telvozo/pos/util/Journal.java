package com.telvozo.pos.util;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.service.DeletionDetecter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.ReversedLinesFileReader;

public class Journal {

    public static File FILE = new File(AppLocal.JOURNAL_FILE);
    public static int id = 0;
    public static int MEGRATION_JET = 4175;
    public static int CURRENT_VERSION = 0;

    /**
     * Write to file the event
     */
    public static synchronized void writeToJET(Event evnt) throws IOException {

        List<String> l = new ArrayList<>();
        DeletionDetecter detecter = new DeletionDetecter();
        //Journal n'existe pas ou fichier vide

        if (!FILE.exists() || FILE.length() == 0) {

            String headerJET = "ID,Code evenement,Descriptif,Code Operateur,Horodatage,Informations,Signature";
            l.add(headerJET);

            //detectDeletion et ajout des lignes si il le faux
            if (detecter.isDefautDetcted(DeletionDetecter.REG_VAR_JET, "")) {
                writeDeletionDetected(detecter,l, evnt);
            } else {
                final StringBuilder stringBuilder = new StringBuilder();
                String previousSignature = "";

                id = 1;
                evnt.setId(1);
                stringBuilder.append(evnt.getEmprinte());
                stringBuilder.append(",");
                stringBuilder.append("N");
                stringBuilder.append(",");
                stringBuilder.append(previousSignature);

                String eString = evnt.toString() + "," + DataLogicSales.signer(stringBuilder.toString());
                l.add(eString);
            }

        } else {
            //On lit la derniere ligne pour récuperer le code de la signature et getter
            //l'id de la derniere ligne pour creer celui de la ligne courant en ajoutant 1
            final ReversedLinesFileReader fileReader = new ReversedLinesFileReader(FILE, 4096, "ISO-8859-15");
            String previousEvent = fileReader.readLine();
            fileReader.close();

            //detectDeletion et ajout des lignes si il le faux
            if (detecter.isDefautDetcted(DeletionDetecter.REG_VAR_JET, previousEvent)) {
                writeDeletionDetected(detecter,l, evnt);
            } else {
                if (previousEvent.split(",").length == 7) {//uniquement si la ligne contient 7 éléments

                    final StringBuilder stringBuilder = new StringBuilder();
                    id = Integer.valueOf(previousEvent.split(",")[0]);

                    id++;
                    evnt.setId(id);

                    String previousSignature = previousEvent.split(",")[6];
                    stringBuilder.append(evnt.getEmprinte());
                    stringBuilder.append(",");
                    stringBuilder.append("O");
                    stringBuilder.append(",");
                    stringBuilder.append(previousSignature);

                    String eString = evnt.toString() + "," + DataLogicSales.signer(stringBuilder.toString());
                    l.add(eString);
                }

            }

        }

        if (l.size() > 0) {
            //On ecrit la ligne et puis on rajoute dans la base de registre
            FileUtils.writeLines(FILE, "ISO-8859-15", l, true);
            detecter.pushToRegistre(DeletionDetecter.REG_VAR_JET, l.get(l.size() - 1));
        }

    }

    public static void writeDeletionDetected(DeletionDetecter detecter,List<String> l, Event evnt) throws NumberFormatException {

        //dernier chaine dans le reg
        String lastLineReg = detecter.getLastLine(DeletionDetecter.REG_VAR_JET);
        //Une ligne de 8 éléments est ramenée à 7
        String[] lastligne = lastLineReg.split(",");
        if (lastligne.length == 8) {
            //on garde l'ordre en enlevant le cinquième élément
            lastLineReg = lastligne[0] + "," + lastligne[1] + "," + lastligne[2] + "," + lastligne[3] + "," + lastligne[5] + "," + lastligne[6] + "," + lastligne[7];
        }

        //derniere ligne d'info 
        l.add(lastLineReg);

        Event eSuppression = new Event(999, "Fonction éditeur", "", "Description", new Date().getTime(), "Détection de supression des lignes du Journal");
        String eString;
        String lastSignature;
        final StringBuilder stringBuilder = new StringBuilder();
        //On ajoute une ligne signalant la suppression, puis l'événement courant
        if (lastLineReg.split(",").length == 7) {//uniquement si la ligne contient 7 éléments

            id = Integer.valueOf(lastLineReg.split(",")[0]);
            id++;

            eSuppression.setId(id);

            String previousSignature = lastLineReg.split(",")[6];
            stringBuilder.append(eSuppression.getEmprinte());
            stringBuilder.append(",");
            stringBuilder.append("O");
            stringBuilder.append(",");
            stringBuilder.append(previousSignature);

            lastSignature = DataLogicSales.signer(stringBuilder.toString());
            eString = eSuppression.toString() + "," + lastSignature;
            l.add(eString);

            id++;
            evnt.setId(id);

            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(evnt.getEmprinte());
            stringBuilder2.append(",");
            stringBuilder2.append("O");
            stringBuilder2.append(",");
            stringBuilder2.append(lastSignature);

            eString = evnt.toString() + "," + DataLogicSales.signer(stringBuilder2.toString());
            l.add(eString);

        }

    }

    // File input
    // Open filename as a BufferedInputStream so read will be faster
    public static int countLinesInFile(File f) throws FileNotFoundException, IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(f));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            is.close();
        }
    }

}
