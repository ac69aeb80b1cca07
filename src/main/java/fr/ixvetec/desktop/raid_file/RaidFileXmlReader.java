/*
 * Rebuilds a raid from its XML file with the JDK DOM parser, walking the tree by hand with the
 * _child and _children helpers. readRaidFile checks the root, then reads settings, categories,
 * parcours with their equipes, results and penalties in that order, since each later step looks up
 * objects made by an earlier one. Small typed readers turn element text into ints, booleans, dates
 * and enums, and a missing element reads as empty text. Parse, I/O and number errors are reported
 * through ErrorPane dialogs rather than thrown.
 */
package fr.ixvetec.desktop.raid_file;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.GlobalSettings;
import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.StartType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveFactory;
import fr.ixvetec.model.epreuve.EpreuveType;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.Puce;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * <p>Read a raid xml file, as written by {@link RaidXmlFileWriter}.</p>
 */
public final class RaidFileXmlReader {

    private RaidFileXmlReader() {
    }

    /**
     * <p>Fill the given (reset) raid from the file. Errors are shown to the user.</p>
     * @param raid the raid to fill
     * @param filename the file name
     * @param globalSettings the settings whose balise model the épreuves keep
     */
    public static void readRaidFile(Raid raid, String filename, GlobalSettings globalSettings) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            // The whole file is parsed into memory before anything is put into the raid.
            Element racine = factory.newDocumentBuilder().parse(new File(filename)).getDocumentElement();
            // A file whose root is not geraid or that lacks a version child is rejected as a
            // SAXException carrying the file name, so it reaches the same dialog as a parse error.
            if (!"geraid".equals(racine.getTagName()) || _child(racine, "version") == null) {
                throw new SAXException(filename);
            }
            _readSettings(raid, racine);
            // Categories come before parcours because _readEquipe finds each equipe's category by
            // its short name.
            for (Element categorie : _children(_child(racine, "categories"), "categorie")) {
                raid.addCategorie(new Categorie(_text(categorie, "nomLong"), _text(categorie, "nomCourt")));
            }
            for (Element parcours : _children(_child(racine, "parcourss"), "parcours")) {
                _readParcours(raid, parcours, globalSettings);
            }
            // Results need the parcours and their equipes already in place: _readResult finds both
            // by name and puce id.
            for (Element resultat : _children(_child(racine, "resultats"), "resultat")) {
                try {
                    raid.addPuceResult(_readResult(raid, resultat));
                } catch (UnassignedPuceException e) {
                    ErrorPane.showMessageDialog(IxveTec.getRootFrame(), L10n.getString("xml_raid.read.error2", e.getMessage()));
                }
            }
            for (Element penalite : _children(_child(racine, "penalites"), "penalite")) {
                raid.getPenaliteVector().add(_readPenalite(raid, penalite));
            }
        } catch (IOException | SAXException | ParserConfigurationException | NumberFormatException e) {
            // NumberFormatException comes from _int on a missing or non-numeric element; the
            // dialog shows the exception class and message, and whatever was added to the raid
            // before the error stays there.
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("xml_raid.read.error1", e.getClass().getName(), e.getMessage()));
        }
    }

    private static void _readSettings(final Raid raid, final Element racine) {
        raid.setRaidName(_text(racine, "nom"));
        raid.setPrintHeader(_text(racine, "entete"));
        raid.setPrintFooter(_text(racine, "piedPage"));
        // Hour zero is stored as two elements, hours then minutes.
        raid.getHourZero().setHours(_int(racine, "hzh"));
        raid.getHourZero().setMinutes(_int(racine, "hzm"));
    }

    private static void _readParcours(final Raid raid, final Element element, final GlobalSettings globalSettings) {
        Parcours parcours = new Parcours(_text(element, "nom"));
        // Every etape of the model is added before any variante.
        for (Element etapeElement : _children(_child(element, "etapes"), "etapeModel")) {
            // The épreuves of an etape are reached through the etape just added to the parcours.
            Etape etape = _readEtape(etapeElement);
            parcours.addEtape(etape);
            for (Element epreuveElement : _children(_child(etapeElement, "epreuves"), "epreuve")) {
                parcours.getEpreuvesOfEtape(etape).addEpreuve(_readEpreuve(epreuveElement, globalSettings));
            }
        }
        // Variantes hold their own equipes and etapes; equipes are read only under variantes,
        // never from the etape model.
        for (Element varianteElement : _children(_child(element, "variantes"), "variante")) {
            ParcoursVariante variante = new ParcoursVariante(_text(varianteElement, "nom"));
            for (Element equipeElement : _children(_child(varianteElement, "equipes"), "equipe")) {
                variante.getEquipeVector().getEquipeVector().add(_readEquipe(raid, equipeElement));
            }
            for (Element etapeElement : _children(_child(varianteElement, "etapes"), "etape")) {
                Etape etape = _readEtape(etapeElement);
                variante.addEtape(etape);
                for (Element epreuveElement : _children(_child(etapeElement, "epreuves"), "epreuve")) {
                    variante.addEpreuveToEtape(etape, _readEpreuve(epreuveElement, globalSettings));
                }
            }
            parcours.addVariante(variante);
        }
        // The file holds copies: the variantes get back the etapes and shared épreuves of the parcours.
        parcours.cloneEpreuves();
        raid.addParcours(parcours);
    }

    private static Equipe _readEquipe(final Raid raid, final Element element) {
        // The equipe is tied to the raid's result vector from the start.
        Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setName(_text(element, "nom"));
        equipe.setBib(_text(element, "dossard"));
        // All puce ids of the equipe arrive as one text, passed unsplit to setPuceIds.
        equipe.setPuceIds(_text(element, "idPuce"));
        equipe.setPhone(_text(element, "telephone"));
        equipe.setNotClassified(_bool(element, "nc"));
        equipe.setAbsent(_bool(element, "abs"));
        // The category is stored by short name, so it depends on the categories read earlier in
        // readRaidFile.
        equipe.setCategorie(raid.getCategorieVector().getCategorieFromShortName(_text(element, "categorie")));
        for (Element raider : _children(_child(element, "raiders"), "raider")) {
            equipe.getEquipierVector().addEquipier(new Equipier(_text(raider, "nom"), _text(raider, "prenom")));
        }
        return equipe;
    }

    private static Etape _readEtape(final Element element) {
        Etape etape = new Etape();
        etape.setName(_text(element, "nom"));
        etape.setFinished(_bool(element, "fin"));
        etape.setGelUsedInTimeLimit(_bool(element, "gel"));
        // valueOf needs the exact constant name; an empty or unknown type throws
        // IllegalArgumentException.
        etape.setStartType(StartType.valueOf(_text(element, "type")));
        // A start hour is stored only for group starts.
        if (etape.getStartType() == StartType.GROUPE) {
            etape.setStartHour(_date(element, "heure"));
        }
        etape.setLimitType(LimitType.valueOf(_text(element, "typeL")));
        // The same limite element holds either a clock time or a duration depending on typeL; with
        // any other limit type it is not read.
        if (etape.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
            etape.setLimitHour(_date(element, "limite"));
        } else if (etape.getLimitType() == LimitType.AVECLIMITETEMPS) {
            etape.setDurationLimit(_date(element, "limite"));
        }
        etape.setPenaltyPoints(_int(element, "points"));
        etape.setPenaltyTimeInMn(_int(element, "mn"));
        etape.setPenaltyInterval(_int(element, "temps"));
        return etape;
    }

    private static Epreuve _readEpreuve(final Element element, final GlobalSettings globalSettings) {
        // The factory picked by typeEpreuve makes the concrete épreuve, which starts from the
        // balise model of globalSettings.
        Epreuve epreuve = EpreuveFactory.getFactoryFromType(EpreuveType.valueOf(_text(element, "typeEpreuve")))
                .createEpreuve(globalSettings);
        epreuve.setName(_text(element, "nom"));
        epreuve.setTimeMultiplier(_int(element, "multi"));
        epreuve.setLimitType(LimitType.valueOf(_text(element, "typeL")));
        if (epreuve.getLimitType() == LimitType.AVECLIMITEHORAIRE) {
            epreuve.setTimeLimit(_date(element, "limite"));
        } else if (epreuve.getLimitType() == LimitType.AVECLIMITETEMPS) {
            epreuve.setDurationLimit(_date(element, "limite"));
        }
        epreuve.setEnLigne(_bool(element, "ligne"));
        epreuve.setAscenseur(_bool(element, "ascenseur"));
        epreuve.setStartTheLastBaliseOfPreviousEpreuve(_bool(element, "debutB1"));
        epreuve.setFinishTheFirstBaliseOfNextEpreuve(_bool(element, "finB"));
        epreuve.setTimed(_bool(element, "chrono"));
        epreuve.setToBeDoneAfterFinish(_bool(element, "hc"));
        epreuve.setPenaltyPoints(_int(element, "points"));
        epreuve.setPenaltyTimeInMn(_int(element, "mn"));
        epreuve.setPenaltyIntervalInMn(_int(element, "temps"));
        epreuve.setToBeDoneAfterPreviousEpreuve(_bool(element, "aep"));
        epreuve.setToBeDoneBeforeNextEpreuve(_bool(element, "aes"));
        epreuve.setExclusiveWithNextEpreuve(_bool(element, "exclusive"));
        epreuve.setBackAndForth(_bool(element, "backAndForth"));
        epreuve.setVariante(_bool(element, "variant"));
        // An optional baliseModel element gives the épreuve a local scoring model; without it,
        // nothing is set here.
        Element model = _child(element, "baliseModel");
        if (model != null) {
            Balise balise = new Balise();
            _readBaliseScoring(balise, model);
            epreuve.setLocalBaliseModel(balise);
        }
        for (Element baliseElement : _children(_child(element, "balises"), "balise")) {
            // Each balise carries its number plus the same four scoring fields as the model, and a
            // freeze flag read from chrono.
            Balise balise = new Balise(_int(baliseElement, "numero"));
            _readBaliseScoring(balise, baliseElement);
            balise.setFreezeTime(_bool(baliseElement, "chrono"));
            epreuve.addBalise(balise);
        }
        return epreuve;
    }

    private static void _readBaliseScoring(final Balise balise, final Element element) {
        // Points and times are separate for a punch and a mispunch; the times are in seconds.
        balise.setPunchPointsBonus(_int(element, "points"));
        balise.setPunchTimeBonusInS(_int(element, "temps"));
        balise.setMispunchPointsPenalty(_int(element, "pointsPm"));
        balise.setMispunchTimePenaltyInS(_int(element, "tempsPm"));
    }

    private static PuceResult _readResult(final Raid raid, final Element element) throws UnassignedPuceException {
        // The result names its parcours, while the element named equipe holds the puce id used to
        // find the equipe within that parcours.
        Parcours parcours = raid.getParcoursVector().getParcoursFromName(_text(element, "parcours"));
        String puceId = _text(element, "equipe");
        Equipe equipe = parcours.getEquipeFromPuceId(puceId);
        if (equipe == null) {
            throw new UnassignedPuceException(puceId);
        }
        PuceResult puceResult = new PuceResult();
        Puce puce = puceResult.getPuce();
        Element puceElement = _child(element, "puce");
        puce.setClearTime(_date(puceElement, "erase"));
        puce.setCheckTime(_date(puceElement, "control"));
        puce.setStartTime(_date(puceElement, "start"));
        puce.setFinishTime(_date(puceElement, "finish"));
        puce.setReadTime(_date(puceElement, "read"));
        List<Partiel> partiels = new ArrayList<>();
        // Each partiel pairs a code with a time, kept in file order.
        for (Element partiel : _children(_child(puceElement, "partiels"), "partiel")) {
            partiels.add(new Partiel(_int(partiel, "code"), _date(partiel, "time")));
        }
        puce.setPartiels(partiels);
        // The puce id is set from the result element, not from inside puce.
        puce.setId(puceId);
        puceResult.setParcours(parcours);
        // The etape is found by name inside the parcours just looked up.
        puceResult.setEtape(parcours.getEtape(_text(element, "etape")));
        puceResult.setEquipe(equipe);
        return puceResult;
    }

    private static Penalite _readPenalite(final Raid raid, final Element element) {
        Penalite penalite = new Penalite();
        penalite.setName(_text(element, "nom"));
        // Like results, a penalty finds its parcours and etape by name, so parcours must be read
        // first.
        Parcours parcours = raid.getParcoursVector().getParcoursFromName(_text(element, "parcours"));
        penalite.setParcours(parcours);
        penalite.setEtape(parcours.getEtape(_text(element, "etape")));
        for (Element penIndv : _children(_child(element, "penIndvs"), "penIndv")) {
            PenaliteIndividuelle penaliteIndividuelle = new PenaliteIndividuelle();
            // Each individual penalty targets puce ids given as one text, with points and a time
            // in seconds.
            penaliteIndividuelle.setPuceIds(_text(penIndv, "puce"));
            penaliteIndividuelle.setPoints(_int(penIndv, "points"));
            penaliteIndividuelle.setTimeInS(_int(penIndv, "temps"));
            penalite.getPenaliteIndividuelleVector().add(penaliteIndividuelle);
        }
        return penalite;
    }

    /**
     * Direct children only: the same names occur at several depths.
     */
    private static List<Element> _children(final Element parent, final String name) {
        // Walks only the first level of siblings; a null parent gives an empty list, so a missing
        // container element simply makes the loops in the readers run zero times.
        List<Element> children = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element element && name.equals(element.getTagName())) {
                    children.add(element);
                }
            }
        }
        return children;
    }

    private static Element _child(final Element parent, final String name) {
        List<Element> children = _children(parent, name);
        // First match in document order, or null when there is none, which _children(null, ...)
        // and _text turn into empty results.
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * A missing element reads as "" (e.g. backAndForth, only written in the etapes model).
     */
    private static String _text(final Element parent, final String name) {
        Element child = _child(parent, name);
        return child == null ? "" : child.getTextContent();
    }

    private static int _int(final Element parent, final String name) {
        // Trimmed first so indentation whitespace is accepted; an empty or missing element throws
        // NumberFormatException, which readRaidFile catches.
        return Integer.parseInt(_text(parent, name).trim());
    }

    private static boolean _bool(final Element parent, final String name) {
        // Only the text 1 is true; 0, a missing element or any other text is false.
        return "1".equals(_text(parent, name).trim());
    }

    private static Date _date(final Element parent, final String name) {
        // The date is kept as milliseconds text, converted by DateTimeUtils after trimming.
        return DateTimeUtils.dateFromMilliseconds(_text(parent, name).trim());
    }
}
