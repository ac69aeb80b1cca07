package fr.ixvetec.model.epreuve;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.VisibleForTesting;

/**
 * Import et export des épreuves au format CSV.
 */
public final class CsvEpreuveHelper {

	/**
	 * Delimiter used for the variant import and for error listings. The course import instead
	 * takes its delimiter from the first line of the file.
	 */
	public static final String CSV_DELIMITER = ";";

	/**
	 * Exporte les épreuves indiquées dans un fichier CSV.
	 *
	 * @param epreuveVector Le conteneur des épreuves à exporter.
	 * @param filename      Le chemin complet du fichier cible.
	 */
	public static void exportEpreuve(EpreuveVector epreuveVector, String filename) {
		File file = new File(filename);
		int option = JOptionPane.OK_OPTION;
		if (file.exists()) {
			option = JOptionPane.showConfirmDialog(IxveTec.getRootFrame(), L10n.getString("confirm_file_overwrite", file),
					L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		// YES_OPTION and OK_OPTION share the same value, so answering yes goes on to overwrite.
		// Any other answer cancels.
		if (option != JOptionPane.OK_OPTION) {
			return;
		}
		exportEpreuve(epreuveVector, file);
	}

	/**
	 * Importe les épreuves définies dans le fichier indiqué pour l'étape de la course.
	 *
	 * @param globalSettings paramètres généraux.
	 * @param parcours       le conteneur des parcours.
	 * @param etape          l'étape concernée.
	 * @param filename       le chemin absolu du fichier cible.
	 */
	public static void importEpreuvesOfEtape(GlobalSettings globalSettings, Parcours parcours, Etape etape, String filename) {
		// A missing file is created empty, so it imports nothing instead of failing. A null result
		// means an error was already shown.
		File filePath = _getFile(filename);
		if (filePath == null) {
			return;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(filePath, StandardCharsets.UTF_8))) {
			List<Integer> rows = new ArrayList<>();
			List<String> codes = new ArrayList<>();
			EpreuveFactory factory = new StandardEpreuveFactory();

			// The detected delimiter also separates the row numbers and codes listed in the
			// report.
			String csvDelimiter = _importDataRows(globalSettings, parcours, etape, reader, factory, codes, rows);

			// The report is shown only when at least one row was rejected. Invalid balise codes
			// alone do not open it.
			if (!rows.isEmpty()) {
				StringBuilder message = new StringBuilder(L10n.getString("csv_epreuve_helper.import_error1"));
				for (Integer row : rows) {
					message.append(row).append(csvDelimiter);
				}
				message.append(L10n.getString("csv_epreuve_helper.import_error2")).append("\n");
				if (!codes.isEmpty()) {
					message.append(L10n.getString("csv_epreuve_helper.import_error3")).append("\n");
				}
				for (String code : codes) {
					message.append(code).append(csvDelimiter);
				}
				JOptionPane.showMessageDialog(IxveTec.getRootFrame(),
						message.toString(),
						L10n.getString("csv_epreuve_helper.success_message"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (IOException e) {
			ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
					L10n.getString("csv_epreuve_helper.error3", e.getClass().getName(), e.getMessage()));
		}
	}

	/**
	 * Importe les épreuves définies dans le fichier indiqué pour l'étape de la variante.
	 *
	 * @param globalSettings paramètres généraux.
	 * @param variante       le conteneur des variantes.
	 * @param etape          l'étape concernée.
	 * @param filename       le chemin absolu du fichier cible.
	 */
	public static void importEpreuvesOfEtape(GlobalSettings globalSettings, ParcoursVariante variante, Etape etape, String filename) {
		File filePath = _getFile(filename);
		if (filePath == null) {
			return;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(filePath, StandardCharsets.UTF_8))) {
			List<Integer> rows = new ArrayList<>();
			List<String> codes = new ArrayList<>();
			EpreuveFactory factory = new StandardEpreuveFactory();

			_importDataRows(globalSettings, variante, etape, reader, factory, codes, rows);

			if (!rows.isEmpty()) {
				StringBuilder message = new StringBuilder(L10n.getString("csv_epreuve_helper.import_error1"));
				for (Integer row : rows) {
					// This path always separates with ";" because the variant import does not
					// detect a delimiter.
					message.append(row).append(CSV_DELIMITER);
				}
				message.append(L10n.getString("csv_epreuve_helper.import_error2")).append("\n");
				if (!codes.isEmpty()) {
					message.append(L10n.getString("csv_epreuve_helper.import_error3")).append("\n");
				}
				for (String code : codes) {
					message.append(code).append(CSV_DELIMITER);
				}
				JOptionPane.showMessageDialog(IxveTec.getRootFrame(),
						message.toString(),
						L10n.getString("csv_epreuve_helper.success_message"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (IOException e) {
			ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
					L10n.getString("csv_epreuve_helper.error3", e.getClass().getName(), e.getMessage()));
		}
	}

	/**
	 * Exporte les épreuves indiquées dans le fichier CSV indiqué.
	 *
	 * @param epreuveVector Le conteneur des épreuves à exporter.
	 * @param file          Le fichier cible.
	 */
	@VisibleForTesting
	static void exportEpreuve(EpreuveVector epreuveVector, File file) {
		// Overwrites the file with UTF-8 text, one épreuve per line, ending each line with the
		// platform separator. Errors are shown, not thrown.
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			for (int i = 0; i < epreuveVector.getSize(); i++) {
				writer.write(epreuveVector.getEpreuveVector().get(i).toCSV());
				writer.write(System.lineSeparator());
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(IxveTec.getRootFrame(), L10n.getString("csv_epreuve_helper.error1", e.getClass().getName(), e.getMessage()));
		}
	}

	/**
	 * Ajoute une balise définie dans le CSV à l'épreuve indiquée.
	 *
	 * @param epreuve l'épreuve à modifier.
	 * @param codes   tableau contenant, en cas d'erreur, les numéros de balise lus depuis le fichier CSV.
	 * @param buffer  buffer contenant le numéro de la balise à ajouter.<br>
	 *                S'il ne contient pas un nombre, il est ajouté aux codes en erreur.
	 */
	private static void _addBaliseInEpreuve(Epreuve epreuve, List<String> codes, String buffer) {
		// The new balise takes the épreuve's effective model: the local one if set, otherwise the
		// global one. parseInt rejects blanks and surrounding spaces, so tokens such as "" or "
		// 32" are recorded as bad codes.
		try {
			Balise balise = new Balise(Integer.parseInt(buffer));
			balise.applyModel(epreuve.getBaliseModel());
			epreuve.addBalise(balise);
		} catch (NumberFormatException e) {
			codes.add(buffer);
		}
	}

	/**
	 * Importe toutes les lignes du fichier indiqué et ajoute les épreuves définies au parcours indiqué.<br>
	 * <br>
	 * Les lignes qui contiennent une erreur sont ignorées.
	 *
	 * @param globalSettings paramètres généraux.
	 * @param parcours       le conteneur des parcours.
	 * @param etape          l'étape courante.
	 * @param reader         le flux de lecture.
	 * @param factory        la fabrique qui va former les épreuves.
	 * @param codes          tableau contenant les numéros de balise lus depuis le fichier CSV.<br>
	 *                       Seules les balises en erreur sont ajoutées dans la liste.
	 * @param rows           tableau contenant les lignes en erreur.
	 *
	 * @return le délimiteur CSV de cet import s'il existe ou {@code ;} sinon.
	 */
	private static String _importDataRows(GlobalSettings globalSettings,
	                                      Parcours parcours,
	                                      Etape etape,
	                                      BufferedReader reader,
	                                      EpreuveFactory factory,
	                                      List<String> codes,
	                                      List<Integer> rows) throws IOException {
		// Row numbering starts at 2 for the first line of the file.
		int row = 1;
		String line = reader.readLine();
		// An empty file rejects nothing and yields the default ";".
		if (line == null) {
			return ";";
		}
		// The first line both sets the delimiter and, in the loop below, is processed as the first
		// data row.
		String csvDelimiter = FileUtils.extractDelimiterFromCsvHeader(line);

		do {
			row++;

			// split treats the delimiter as a regular expression and drops trailing empty tokens.
			// Only the whole line is trimmed, not each token.
			String[] buffer = line.trim().split(csvDelimiter);
			// An empty line splits into one empty token and is counted as rejected. A name already
			// used in this étape is rejected too. Balises on a rejected row are not read.
			if (buffer.length == 0 || buffer[0].isEmpty() || parcours.existsEpreuveName(etape, buffer[0])) {
				rows.add(row);
			} else {
				final Epreuve epreuve = factory.createEpreuve(globalSettings);
				epreuve.setName(buffer[0]);
				for (int i = 1; i < buffer.length; i++) {
					_addBaliseInEpreuve(epreuve, codes, buffer[i]);
				}
				parcours.addEpreuveToEtape(etape, epreuve);
			}
		} while ((line = reader.readLine()) != null);

		return csvDelimiter;
	}

	/**
	 * Importe toutes les lignes du fichier CSV indiqué dans la variante et ajoute au tableau indiqué celles qui
	 * contiennent des erreurs.
	 *
	 * @param globalSettings paramètres généraux.
	 * @param variante       la variante en train d'être éditée.
	 * @param etape          l'étape courante.
	 * @param reader         le flux de lecture.
	 * @param factory        la fabrique qui va former les épreuves.
	 * @param codes          tableau contenant les numéros de balise lus depuis le fichier CSV.<br>
	 *                       Seules les balises en erreur sont ajoutées dans la liste.
	 * @param rows           tableau contenant les lignes en erreur.
	 */
	private static void _importDataRows(GlobalSettings globalSettings,
	                                    ParcoursVariante variante,
	                                    Etape etape,
	                                    BufferedReader reader,
	                                    EpreuveFactory factory,
	                                    List<String> codes,
	                                    List<Integer> rows) throws IOException {
		// Every line, including the first, is data here, always split on ";".
		int row = 1;
		String line;
		while ((line = reader.readLine()) != null) {
			row++;

			String[] buffer = line.trim().split(CSV_DELIMITER);
			if (buffer.length == 0 || buffer[0].isEmpty() || variante.existsEpreuveName(etape, buffer[0])) {
				rows.add(row);
			} else {
				final Epreuve epreuve = factory.createEpreuve(globalSettings);
				epreuve.setName(buffer[0]);
				for (int i = 1; i < buffer.length; i++) {
					_addBaliseInEpreuve(epreuve, codes, buffer[i]);
				}
				// Marked as a variant before being added to the variant's étape list.
				epreuve.setVariante(true);
				variante.getEpreuvesOfEtape(etape).addEpreuve(epreuve);
			}
		}
	}

	private static File _getFile(String filename) {
		File filePath = new File(filename);
		try {
			if (!filePath.exists()) {
				// createNewFile returning false, for instance when the file appeared meanwhile, is
				// handled as a failure.
				if (!filePath.createNewFile()) {
					throw new IOException();
				}
			}
		} catch (IOException e) {
			ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
					L10n.getString("csv_epreuve_helper.error2", filePath));
			return null;
		}
		return filePath;
	}

}
