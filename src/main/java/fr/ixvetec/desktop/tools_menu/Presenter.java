/*
 * Turns selected parcours names into QR code images inside a ZIP the user picks, then remembers
 * the base URL. generateQrCodes runs the input checks, the save dialog and the archive writing,
 * and stores the URL in GlobalSettings only if all of these succeed. Each name yields a page URL
 * under the base URL, a PNG QR code of that URL, and one archive entry. Input and write failures
 * show a dialog on the view; a cancelled save dialog returns false silently.
 */
package fr.ixvetec.desktop.tools_menu;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.result_panel.HtmlWriter;
import fr.ixvetec.model.GlobalSettings;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

class Presenter {

    public static final int IMAGE_SIZE = 350;
    private final GlobalSettings _globalSettings;
    private final JDialog _view;


    public Presenter(JDialog view, GlobalSettings globalSettings) {
        _view = view;
        _globalSettings = globalSettings;
    }

    public boolean generateQrCodes(String url, List<String> selectedParcoursNames, String raidName) {
        if (!_generateQrCodes(url, selectedParcoursNames, raidName)) {
            return false;
        }

        // url is non-null here because the checks reject null; the setting is written only when it
        // differs.
        String oldUrl = _globalSettings.getPublicationUrl();
        if (!url.equals(oldUrl)) {
            _globalSettings.setPublicationUrl(url);
        }
        return true;
    }

    private boolean _generateQrCodes(final String url, final List<String> selectedParcoursNames, final String raidName) {
        // Both checks run before the save dialog, so bad input never opens it.
        if (url == null || url.isEmpty()) {
            JOptionPane.showMessageDialog(_view, L10n.getString("qr_code.error.empty_text"), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (selectedParcoursNames.isEmpty()) {
            JOptionPane.showMessageDialog(_view, L10n.getString("qr_code.error.empty_parcours"), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        var fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(L10n.getString("qr_code.save.title"));
        fileChooser.setFileFilter(new FileNameExtensionFilter("ZIP Archive", "zip"));
        int userSelection = fileChooser.showSaveDialog(_view);
        if (userSelection == JFileChooser.APPROVE_OPTION) {
            var fileToSave = fileChooser.getSelectedFile();
            // Case-insensitive: "codes.ZIP" is kept, and "codes" becomes "codes.zip" in the same
            // folder.
            if (!fileToSave.getName().toLowerCase().endsWith(".zip")) {
                fileToSave = new File(fileToSave.getParentFile(), fileToSave.getName() + ".zip");
            }

            final String baseUrl = url.endsWith("/") ? url : url + "/";
            final var htmlFiles = new StringBuilder();

            // Leaving the block closes the stream and finishes the archive; FileOutputStream
            // replaces any existing file.
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileToSave));) {
                for (String selectedParcoursName : selectedParcoursNames) {
                    String htmlFileName = HtmlWriter.createParcoursHtmlFilename(raidName, selectedParcoursName, L10n.getString("result_view.detailed_result.categorie.label2"));
                    // URLEncoder uses form encoding and turns spaces into "+"; replacing them with
                    // "%20" gives the path form, so "Raid A.html" becomes "Raid%20A.html".
                    String encodedFileName = URLEncoder.encode(htmlFileName, StandardCharsets.UTF_8).replace("+",
                            "%20");
                    String fullUrl = baseUrl + encodedFileName;
                    htmlFiles.append("\n- ").append(fullUrl);
                    byte[] qrCodeImage = _generateQRCodeByteArray(fullUrl);
                    // Entry names use the raw raid and parcours names; two equal names give a
                    // duplicate entry, which ZipOutputStream rejects with an exception caught
                    // below.
                    var entry = new ZipEntry(raidName + "_" + selectedParcoursName + ".png");
                    zos.putNextEntry(entry);
                    zos.write(qrCodeImage);
                    zos.closeEntry();
                }

                JOptionPane.showMessageDialog(_view, _copyableJLabel(htmlFiles));
            } catch (Exception ex) {
                // Encoding and I/O failures alike end here, with the message shown after a
                // localized prefix.
                JOptionPane.showMessageDialog(_view,
                        L10n.getString("qr_code.error.generation_failed") + " : " + ex.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        // Reached when the save dialog is cancelled or closed; no message is shown.
        return false;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private static byte[] _generateQRCodeByteArray(String text) throws Exception {
        var qrCodeWriter = new QRCodeWriter();
        // Encodes the text into a matrix requested at IMAGE_SIZE square, then writes it as PNG
        // into memory for the zip entry.
        BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, IMAGE_SIZE, IMAGE_SIZE);
        try (var stream = new ByteArrayOutputStream()) {
            MatrixToImageWriter.writeToStream(bitMatrix, "PNG", stream);
            return stream.toByteArray();
        }
    }

    private static JTextArea _copyableJLabel(StringBuilder htmlFiles) {
        // A read-only text area stands in for a label so the URLs can be selected and copied; a
        // fully transparent caret hides the cursor.
        final var textArea = new JTextArea(L10n.getString("qr_code.success.message") + htmlFiles);
        textArea.setBorder(null);
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setCaretColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
        return textArea;
    }
}
