/*
 * Checks that global settings saved by PlatformSettingsHandler load back into a fresh
 * GlobalSettings, and what loading does when no settings file exists. Each test points user.home
 * at a temporary folder before it runs and restores the real value afterwards. The settings
 * directory is therefore created, written and read under that folder, and the user's own settings
 * stay untouched.
 */
package fr.ixvetec.desktop.setting_menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.categorie.CategorieVector;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformSettingsHandlerTest {

    @TempDir
    Path _home;
    private String _realHome;

    @BeforeEach
    void pointHomeToTempDir() {
        // user.home is a JVM-wide property, so it is saved here to be put back after each test and
        // not left pointing at a deleted folder.
        _realHome = System.getProperty("user.home");
        System.setProperty("user.home", _home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", _realHome);
    }

    @Test
    void savedSettingsAreLoadedBackAndReplaceTheCategoryTemplate() throws Exception {
        GlobalSettings saved = new GlobalSettings();
        saved.setClubName("ASO Grenoble");
        saved.setBackupDirectoryPath("/srv/sauvegardes");
        saved.setShortGlobalResultPrinting(true);
        saved.setTooltipsEnabled(false);
        saved.setMispunchTimePenaltyInS(300);
        CategorieVector template = new CategorieVector();
        template.addCategorie(new Categorie("Vétérans", "V"));
        saved.setCategoriesTemplate(template);
        PlatformSettingsHandler.createGlobalSettingsDirectoryIfNeeded();
        PlatformSettingsHandler.saveGlobalSettings(saved);
        assertTrue(PlatformSettingsHandler.isExistNotEmptyGlobalSettingsDirectory());

        GlobalSettings loaded = new GlobalSettings();
        // Defaults are set first, so the size of 1 below shows that the saved template replaces
        // the default categories rather than adding to them.
        loaded.setDefaultValues();
        PlatformSettingsHandler.loadGlobalSettings(loaded);

        assertEquals("ASO Grenoble", loaded.getClubName());
        assertEquals("/srv/sauvegardes", loaded.getBackupDirectoryPath());
        assertTrue(loaded.isShortGlobalResultPrinting());
        assertFalse(loaded.isTooltipsEnabled());
        assertEquals(300, loaded.getMispunchTimePenaltyInS());
        assertEquals(1, loaded.getCategoriesTemplate().getSize());
        assertEquals("Vétérans", loaded.getCategoriesTemplate().getCategorieFromShortName("V").getLongName());
        loaded.setTooltipsEnabled(true);
    }

    @Test
    void withoutASettingsFileTheDefaultCategoriesAreSetOnce() {
        GlobalSettings settings = new GlobalSettings();
        settings.setDefaultValues();
        settings.getCategoriesTemplate().addCategorie(new Categorie("Vétérans", "V"));

        PlatformSettingsHandler.loadGlobalSettings(settings);

        // Loading on its own leaves no non-empty settings directory behind.
        assertFalse(PlatformSettingsHandler.isExistNotEmptyGlobalSettingsDirectory());
        // Three categories are expected after loading, which the test name reads as the defaults
        // present once alongside Vétérans, not added a second time.
        assertEquals(3, settings.getCategoriesTemplate().getSize());
    }
}
