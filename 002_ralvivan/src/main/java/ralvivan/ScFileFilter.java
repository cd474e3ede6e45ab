package ralvivan;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * Implements a file filter for JFileChooser. Use accept-method to check if the file has the wanted extension.
 */
class ScFileFilter extends FileFilter {
    // Für getDescription()
    static String mDescription = "";
    
    // Set the extension that this FileFilter will select.
    // Ist sie ein leerer String, wird "cfg" verwendet.
    static String mExtension = "";
     
    public String getDescription() {
        // The fields are static, so setting them changes every instance; an empty description
        // falls back to the bundle text.
        return (mDescription.equals("")) ? ResourceBundle.getBundle("sc_gui/ScGuiBundle").getString("CONFIGURATION FILE (*.CFG)") : mDescription;
    }
 
    // The function that returns the
    // correct value for the FileFilter.
    public boolean accept(File f) {
        // The code to search for allowed type of files.
        return (mExtension.equals("")) ? isFileExtEqualTo(f, "cfg") : isFileExtEqualTo(f, mExtension);
    }
    
    /**
     * Prüft, ob das übergebene File die mit aExtension übereinstimmt.
     * @param f
     * Das zu prüfende File-Objekt.
     * @param aExtension
     * Die zu prüfende Extension.
     * @return
     * Prüft, ob das übergebene File die mit aExtension übereinstimmt.
     */
    public static boolean isFileExtEqualTo(File f, String aExtension) {
        // Directories always pass so the user can still browse into them; since getFileExt
        // lowercases, aExtension must be lower case, and "CFG" never matches.
        if (f.isDirectory()) { // Jedes Directory anzeigen.
            return true;
        }
        // Get the extension of the file.
        String aSuffix = getFileExt(f);
        // Check whether the file is of correct type.
        return (aSuffix != null) && (aSuffix.equals(aExtension));
    }
    
    /**
     * Liefert die Extension des übergebenen File-Objektes.
     * @param f
     * Das File-Objekt.
     * @return
     * Liefert die Extension des übergebenen File-Objektes.
     */
    public static String getFileExt(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        
        // i > 0 skips names starting with a dot such as ".cfg", and the upper bound skips a
        // trailing dot such as "a.", both giving null.
        if ((i > 0) && (i < (s.length() - 1))) {
            ext = s.substring(i+1).toLowerCase();
        }
        // Extensions longer than three characters count as none: "a.jpeg" gives null, while
        // "shot.JPG" gives "jpg".
        if ((ext != null) && (ext.length() > 3)) {
            ext = null;
        }
        return ext;
    }

}
