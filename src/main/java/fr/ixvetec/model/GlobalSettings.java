/*
 * Gathers application-wide options in one object: result printing modes, tooltips, font scale,
 * club name, directories, a category template and the punch bonus and penalty values. Those bonus
 * and penalty values are not fields here; they are forwarded to an owned Balise, so both views
 * stay in step. Some setters apply the change to the running Swing UI at once, not just to the
 * field. Publication data is read from Preferences on access or at construction and written on
 * each save, with the password Base64-encoded.
 */
package fr.ixvetec.model;

import com.formdev.flatlaf.FlatLightLaf;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.categorie.CategorieVector;

import java.util.Base64;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Most settings live only in memory. The publication URL and PublicationSettings are persisted in
 * the user Preferences node of the IxveTec package.
 */
@SuppressWarnings("FieldHasSetterButNoGetter")
public final class GlobalSettings {
  /**
   * Single owned instance; the penalty accessors below and any caller of getBaliseModel() share
   * it.
   */
  private final Balise _baliseModel = new Balise();
  /**
   * Created with GlobalSettings, so stored publication values are read from Preferences as soon as
   * a settings object exists.
   */
  private final PublicationSettings _publicationSettings = new PublicationSettings();
  private boolean _isShortIndividualResultPrinting = true;
  private boolean _isShortGlobalResultPrinting = false;
  private boolean _tooltipsEnabled = true;
  private int _fontScale = 100;
  /**
   * The default club name is a localized template string, read once when the object is built.
   */
  private String _clubName = L10n.getString("settings.club_name.template");
  private String _raidDirectoryPath = "";
  private String _backupDirectoryPath = "";
  private CategorieVector _categoriesTemplate = new CategorieVector();

  /**
   * Encodes the flag as "1" when true and "0" when false.
   */
  public String getIsShortIndividualResultPrintingAsString() {
    return _isShortIndividualResultPrinting ? "1" : "0";
  }

  public boolean isShortIndividualResultPrinting() {
    return _isShortIndividualResultPrinting;
  }

  public void setShortIndividualResultPrinting(final boolean state) {
    _isShortIndividualResultPrinting = state;
  }

  public String getIsShortGlobalResultPrintingAsString() {
    return _isShortGlobalResultPrinting ? "1" : "0";
  }

  public boolean isShortGlobalResultPrinting() {
    return _isShortGlobalResultPrinting;
  }

  public void setShortGlobalResultPrinting(final boolean value) {
    _isShortGlobalResultPrinting = value;
  }

  public boolean isTooltipsEnabled() {
    return _tooltipsEnabled;
  }

  public void setTooltipsEnabled(final boolean value) {
    // The shared ToolTipManager is switched first, so tooltips across every component change
    // together with the stored flag.
    ToolTipManager.sharedInstance().setEnabled(value);
    _tooltipsEnabled = value;
  }

  public int getFontScale() {
    return _fontScale;
  }

  /**
   * The scale is a percentage, e.g. 125 sets the flatlaf.uiScale property to "125%".
   */
  public void setFontScale(final int scale) {
    _fontScale = scale;

    // Before the root frame exists only the value is stored; with a frame, the property is set
    // before FlatLightLaf is reinstalled so the new look and feel is built with it, and
    // updateComponentTreeUI then refreshes the frame's existing components.
    if (IxveTec.getRootFrame() != null) {
      try {
        System.setProperty("flatlaf.uiScale", scale + "%");
        UIManager.setLookAndFeel(new FlatLightLaf());
        SwingUtilities.updateComponentTreeUI(IxveTec.getRootFrame());
      } catch (final UnsupportedLookAndFeelException ignored) {}
    }
  }

  public PublicationSettings getPublicationSettings() {
    return _publicationSettings;
  }

  public String getClubName() {
    return _clubName;
  }

  public void setClubName(final String clubName) {
    _clubName = clubName;
  }

  public String getWorkingDirectoryPath() {
    return _raidDirectoryPath;
  }

  public void setWorkingDirectoryPath(final String directory) {
    _raidDirectoryPath = directory;
  }

  public String getBackupDirectoryPath() {
    return _backupDirectoryPath;
  }

  public void setBackupDirectoryPath(final String directory) {
    _backupDirectoryPath = directory;
  }

  /**
   * Returns the stored vector itself, so edits made through it change the template.
   */
  public CategorieVector getCategoriesTemplate() {
    return _categoriesTemplate;
  }

  public void setCategoriesTemplate(final CategorieVector categories) {
    _categoriesTemplate = categories;
  }

  /**
   * Returns a new vector of new categories, so callers can edit it without changing the template.
   */
  public CategorieVector getCategoriesTemplateCopy() {
    final CategorieVector copy = new CategorieVector();
    // Only the long and short names are carried into each new Categorie.
    for (final Categorie categorie : _categoriesTemplate.getCategorieVector()) {
      copy.getCategorieVector().add(new Categorie(categorie.getLongName(), categorie.getShortName()));
    }
    return copy;
  }

  public Balise getBaliseModel() {
    return _baliseModel;
  }

  // region penalites
  public int getPunchPointsBonus() {
    return _baliseModel.getPunchPointsBonus();
  }

  public void setPunchPointsBonus(final int points) {
    _baliseModel.setPunchPointsBonus(points);
  }

  public int getPunchTimeBonusInS() {
    return _baliseModel.getPunchTimeBonusInS();
  }

  public void setPunchTimeBonusInS(final int time) {
    _baliseModel.setPunchTimeBonusInS(time);
  }

  public int getMispunchPointsPenalty() {
    return _baliseModel.getMispunchPointsPenalty();
  }

  public void setMispunchPointsPenalty(final int points) {
    _baliseModel.setMispunchPointsPenalty(points);
  }

  public int getMispunchTimePenaltyInS() {
    return _baliseModel.getMispunchTimePenaltyInS();
  }

  public void setMispunchTimePenaltyInS(final int time) {
    _baliseModel.setMispunchTimePenaltyInS(time);
  }
  // endregion

  public void setDefaultValues() {
    // Adds three localized categories to whatever the template already holds; nothing here clears
    // it first.
    _categoriesTemplate.addCategorie(
        new Categorie(
            L10n.getString("settings.category.man"),
            L10n.getString("settings.category.man_abbreviation")));
    _categoriesTemplate.addCategorie(
        new Categorie(
            L10n.getString("settings.category.woman"),
            L10n.getString("settings.category.woman_abbreviation")));
    _categoriesTemplate.addCategorie(
        new Categorie(
            L10n.getString("settings.category.mixed"),
            L10n.getString("settings.category.mixed_abbreviation")));
  }

  public String getPublicationUrl() {
    final var preferences = getPreferences();
    // Empty string when no URL has been stored yet.
    return preferences.get("db_url", "");
  }

  public void setPublicationUrl(final String url) {
    final var preferences = getPreferences();
    preferences.put("db_url", url);
  }

  private static Preferences getPreferences() {
    // GlobalSettings and PublicationSettings share this one node, keyed by the package of IxveTec.
    return Preferences.userNodeForPackage(IxveTec.class);
  }

  public static final class PublicationSettings {
    private String _host = "";
    private String _destinationFolder = "";
    private String _username = "";
    private String _password = "";

    /**
     * Each value defaults to an empty string when its key is absent, which makes
     * hasEmptyParameters() true on first run.
     */
    public PublicationSettings() {
      final var preferences = getPreferences();
      _host = _loadHost(preferences);

      _destinationFolder = _loadDestinationFolder(preferences);

      _username = _loadUsername(preferences);

      _password = _loadPassword(preferences);
    }

    /**
     * Builds an unsaved holder; it reads and writes no Preferences until passed to save.
     */
    public PublicationSettings(
        final String host,
        final String destinationFolder,
        final String username,
        final String password) {
      _host = host;
      _destinationFolder = destinationFolder;
      _username = username;
      _password = password;
    }

    /**
     * True when any one of the four values is empty, e.g. a host, folder and username with a blank
     * password still yields true.
     */
    public boolean hasEmptyParameters() {
      return _host.isEmpty()
          || _username.isEmpty()
          || _destinationFolder.isEmpty()
          || _password.isEmpty();
    }

    /**
     * Copies the four values from the argument into this instance, then writes each one to
     * Preferences, so the in-memory and stored values match afterwards.
     */
    public void save(final PublicationSettings settings) {
      _host = settings._host;
      _destinationFolder = settings._destinationFolder;
      _username = settings._username;
      _password = settings._password;

      final var preferences = getPreferences();

      _saveHost(preferences, _host);
      _saveDestinationFolder(preferences, _destinationFolder);
      _saveUsername(preferences, _username);
      _savePassword(preferences, _password);
    }

    public String getHost() {
      return _host;
    }

    public String getUsername() {
      return _username;
    }

    public String getPassword() {
      return _password;
    }

    public String getDestinationFolder() {
      return _destinationFolder;
    }

    private String _loadHost(final Preferences preferences) {
      return preferences.get("db_host", "");
    }

    private void _saveHost(final Preferences preferences, final String host) {
      preferences.put("db_host", host);
    }

    private String _loadDestinationFolder(final Preferences preferences) {
      return preferences.get("db_path", "");
    }

    private void _saveDestinationFolder(final Preferences preferences, final String path) {
      preferences.put("db_path", path);
    }

    private String _loadUsername(final Preferences preferences) {
      return preferences.get("db_username", "");
    }

    private void _saveUsername(final Preferences preferences, final String username) {
      preferences.put("db_username", username);
    }

    private String _loadPassword(final Preferences preferences) {
      // The stored value is the Base64 text written by _savePassword.
      final var encodedPassword = preferences.get("db_password", "");
      // An absent or empty value skips decoding.
      if (encodedPassword.isEmpty()) return "";

      try {
        // The bytes become a String in the platform default charset, the same one getBytes() uses
        // when saving; text that is not valid Base64 gives an empty password instead of an
        // exception.
        return new String(Base64.getDecoder().decode(encodedPassword));
      } catch (final IllegalArgumentException e) {
        return "";
      }
    }

    private void _savePassword(final Preferences preferences, final String password) {
      // getBytes() uses the platform default charset, which _loadPassword relies on when it
      // decodes.
      final var encodedPassword = Base64.getEncoder().encodeToString(password.getBytes());
      preferences.put("db_password", encodedPassword);
    }
  }
}
