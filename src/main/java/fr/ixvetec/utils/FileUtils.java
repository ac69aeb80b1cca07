package fr.ixvetec.utils;

import java.io.File;

public final class FileUtils {
    /***
     * Add the extension if it's missing
     * 
     * @param filename - name of file
     * @param extension - extension
     * @return pathname of the file. Contains the extension
     */
    public static String checkExtension(String filename, String extension) {
        StringBuilder filenameWithExtension = new StringBuilder();
        if (!filename.endsWith(extension)) {
            filenameWithExtension.append(filename);
            filenameWithExtension.append(extension);
        } else {
            filenameWithExtension.append(filename);
        }

        return filenameWithExtension.toString();
    }

    /**
     * Returns a filename without any path or file extension
     * @param filename a file name with or without a path. maybe with or without an extension.
     * @return the basename of the input file
     */
    public static String getFileBasename(String filename) {
        int indexDebut = filename.lastIndexOf(File.separatorChar);
        int indexFin = filename.lastIndexOf(".");
        if (indexFin <= indexDebut) {
            // no extension in the file name itself
            indexFin = filename.length();
        }

        return filename.substring(indexDebut + 1, indexFin);
    }

    public static String extractDelimiterFromCsvHeader(String line) {
        if (line == null) {
            return ";";
        }
        String[] semicolonFields = line.split(";");
        String[] commaFields = line.split(",");
        if (semicolonFields.length > commaFields.length) {
            return ";";
        }

        // else, including if they have the same length, we return a comma
        return ",";
    }
}
