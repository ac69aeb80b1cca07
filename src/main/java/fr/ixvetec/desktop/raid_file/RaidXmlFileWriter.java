/*
 * Turns an in-memory Raid into an XML document and writes it to disk as UTF-8 text indented by
 * four spaces. writeIntoRaidFile is the only public entry point: it asks _buildDocumentFromRaid
 * for a DOM tree and then hands that tree to _saveInFile. Any of the three checked exceptions they
 * declare is shown in an error dialog rather than thrown. The builder creates one root element,
 * and five private writers append their sections to it in a fixed order: settings, categories,
 * parcours (each with an etape model and its variants), chip results, then individual penalties.
 * The writers share only the Document and root element passed to them. _encodeBoolean supplies the
 * 1/0 text used for two team flags.
 */
package fr.ixvetec.desktop.raid_file;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.model.LimitType;
import fr.ixvetec.model.Raid;
import fr.ixvetec.model.StartType;
import fr.ixvetec.model.balise.Balise;
import fr.ixvetec.model.balise.BaliseVector;
import fr.ixvetec.model.categorie.Categorie;
import fr.ixvetec.model.epreuve.Epreuve;
import fr.ixvetec.model.epreuve.EpreuveVector;
import fr.ixvetec.model.equipe.Equipe;
import fr.ixvetec.model.equipe.EquipeVector;
import fr.ixvetec.model.equipe.Equipier;
import fr.ixvetec.model.equipe.EquipierVector;
import fr.ixvetec.model.etape.Etape;
import fr.ixvetec.model.etape.EtapeEpreuveMap;
import fr.ixvetec.model.parcours.Parcours;
import fr.ixvetec.model.parcours.ParcoursVariante;
import fr.ixvetec.model.parcours.ParcoursVarianteVector;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.penalite.PenaliteIndividuelle;
import fr.ixvetec.result.puce.Partiel;
import fr.ixvetec.result.puce.PuceResult;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.VisibleForTesting;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Write a raid xml file.</p>
 */
public final class RaidXmlFileWriter {

    /**
     * <p>Write the given Raid into the file raidFile in the gRaid format.</p>
     * @param raid the raid to write
     * @param raidFile the file name
     */
    public static void writeIntoRaidFile(Raid raid,String raidFile)
    {
        // Build and save share one try block. A ParserConfigurationException can only come from
        // the build, before any file is opened, while an IOException or TransformerException can
        // only come from the save. Unchecked exceptions, such as one thrown by a model getter, are
        // not caught here and reach the caller.
        try
        {
            // The whole tree is built in memory before _saveInFile is called, so a failure while
            // building never touches the target file.
            Document document = _buildDocumentFromRaid(raid);
            _saveInFile(raidFile,document );
        }
        catch(IOException| TransformerException | ParserConfigurationException e)
        {
            //Show the error ...
            ErrorPane.showMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("xml_raid.write.error1",e.getClass().getName(),e.getMessage()));
        }
    }

    /**
     * <p>Build a xml document from the specified raid.</p>
     * <p>Made visible for the junit tests</p>
     * @param raid the raid
     * @return the xml document
     * @throws ParserConfigurationException if a parser can not be created which satisfies the requested configuration.
     */
    @VisibleForTesting
    static Document _buildDocumentFromRaid(final Raid raid) throws ParserConfigurationException
    {
        //Create a document.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Every element below is created through this same Document, because a DOM node can only
        // be appended inside the document that created it.
        Document document = builder.newDocument();

        //Create the "geraid" root element (must have only one!!!)
        //At least tags "geraid" and "version" must be imported!
        Element racine = document.createElement("geraid");
        // DOM accepts a single document element, and appending a second one would throw a
        // DOMException. Every later section therefore hangs under racine.
        document.appendChild(racine);

        // Each writer appends to racine, so the order of these calls is the order of sections in
        // the file: version and settings first, then categories, parcours, results and penalties.
        // Categories come before the parcours, whose teams refer to them by short name.
        _writeSettings(raid,document,racine);
        _writeCategories(raid,document,racine);
        _writeParcours(raid,document,racine);
        _writeResults(raid,document,racine);
        _writePenalitesIndividuelles(raid,document,racine);

        // The returned tree is complete but not yet serialised. writeIntoRaidFile passes it to
        // _saveInFile, and tests can inspect it directly.
        return document;
    }

    /**
     * <p>Build settings of the raid</p>
     * @param raid the raid
     * @param document the xml document
     * @param racine the root of the document
     */
    private static void _writeSettings(final Raid raid,final Document document,final Element racine)
    {
        //The version first field in all balises!!!
        Element version = document.createElement("version");
        // The version text comes from the running application through the static launcher, not
        // from the raid. A raid loaded from an older file is therefore stamped with the launcher's
        // current version when it is saved again.
        version.appendChild(document.createTextNode(IxveTec.SessionLauncher.getVersion()));
        racine.appendChild(version);

        Element nomRaid = document.createElement("nom");
        // Name, print header and print footer are copied as plain text nodes. The transformer
        // escapes characters such as < and & when it serialises them, so no escaping is needed
        // here.
        nomRaid.appendChild(document.createTextNode(raid.getRaidName()));
        racine.appendChild(nomRaid);

        Element raidHeader = document.createElement("entete");
        raidHeader.appendChild(document.createTextNode(raid.getPrintHeader()));
        racine.appendChild(raidHeader);

        Element raidFooter = document.createElement("piedPage");
        raidFooter.appendChild(document.createTextNode(raid.getPrintFooter()));
        racine.appendChild(raidFooter);

        //Save the starting hour
        Element zeroHourH = document.createElement("hzh");
        // The zero hour is split into two elements, hours in hzh and minutes in hzm, each turned
        // into text by concatenation with an empty string. An hour of 8 and a minute of 5 are
        // written as "8" and "5", with no leading zero and no separator.
        zeroHourH.appendChild(document.createTextNode(""+raid.getHourZero().getHours()));
        racine.appendChild(zeroHourH);
        Element zeroHourM = document.createElement("hzm");
        zeroHourM.appendChild(document.createTextNode(""+raid.getHourZero().getMinutes()));
        racine.appendChild(zeroHourM);
    }

    /**
     * <p>Build the categories of the raid</p>
     * @param raid the raid
     * @param document the xml document
     * @param racine the root of the document
     */
    private static void _writeCategories(final Raid raid,final Document document,final Element racine)
    {
        // The categories wrapper is created even when the raid has no category, so an empty list
        // still yields an empty categories element.
        Element categoryElements = document.createElement("categories");

        //Step through the list of categories
        List<Categorie> categorieVector =  raid.getCategorieVector().getCategorieVector();
        // Categories are written in list order. Nothing here removes duplicates, so two entries
        // with the same short name are both written.
        for (Categorie categorie : categorieVector)
        {
            //Add the category into the xml file.
            Element categoryElement = document.createElement("categorie");

            Element longName = document.createElement("nomLong");
            longName.appendChild(document.createTextNode(categorie.getLongName()));
            categoryElement.appendChild(longName);

            // The short name is the text that each team's categorie element repeats later in
            // _writeParcours, so it is what ties a team to its category in the file.
            Element shortName = document.createElement("nomCourt");
            shortName.appendChild(document.createTextNode(categorie.getShortName()));
            categoryElement.appendChild(shortName);

            categoryElements.appendChild(categoryElement);

        }
        // The wrapper is attached to the root only after the loop has filled it.
        racine.appendChild(categoryElements);
    }

    /**
     * <p>Build the parcours of the raid</p>
     * @param raid the raid
     * @param document the xml document
     * @param racine the root of the document
     */
    private static void _writeParcours(final Raid raid,final Document document,final Element racine)
    {
        // The wrapper is spelled parcourss, with a double s, to tell it apart from the
        // per-parcours element parcours. A reader of the file has to use the same spelling.
        Element pars = document.createElement("parcourss");

        // Parcours are addressed by index i. The same index reads the name, is passed to
        // _writeEtapesModel, and fetches the variant list, so all three rely on the name list and
        // the parcours list of getParcoursVector lining up index for index.
        for (int i=0;i<raid.getParcoursVector().getSize();i++)
        {
            Element p = document.createElement("parcours");

            //Write the parcours name...
            Element nom = document.createElement("nom");
            // Each parcours element starts with its nom, followed by the etapes model and then the
            // variantes, in that order.
            nom.appendChild(document.createTextNode(raid.getParcoursVector().getNameAtIndex(i)));
            p.appendChild(nom);

            //Build the etape model of the parcours...
            _writeEtapesModel(raid,document,p,i);

            //Build variantes
            Element vars = document.createElement("variantes");
            // The variants are taken from the parcours object at index i, not looked up by name.
            ParcoursVarianteVector variantes = raid.getParcoursVector().getParcoursVector().get(i).getVarianteVector();
            for (int v=0;v<variantes.getSize();v++)
            {
                //Get the variante.
                Element varianteElement = document.createElement("variante");
                // Variants are written in the order of their vector, one variante element each.
                ParcoursVariante variante = variantes.getVarianteParcoursVector().get(v);

                //Get the variant's name
                Element variantName = document.createElement("nom");
                variantName.appendChild(document.createTextNode(variante.getName()));
                varianteElement.appendChild(variantName);

                //Equipes du parcours.
                Element eqs = document.createElement("equipes");
                // Teams are written inside the variant that holds them, so the file has no
                // separate team list. A team's variant is known only from where its element sits.
                EquipeVector equipes = variante.getEquipeVector();
                for (int j=0;j<equipes.getSize();j++)
                {
                    //Recupere l'equipe
                    Element equipeElement = document.createElement("equipe");
                    Equipe equipe = equipes.getEquipeVector().get(j);

                    //Name
                    Element name = document.createElement("nom");
                    name.appendChild(document.createTextNode(equipe.getName()));
                    equipeElement.appendChild(name);

                    //Numero
                    Element eBib = document.createElement("dossard");
                    // The bib is written as the string returned by getBib, without any numeric
                    // conversion.
                    eBib.appendChild(document.createTextNode(equipe.getBib()));
                    equipeElement.appendChild(eBib);

                    //Id Puce
                    Element eIdPuce = document.createElement("idPuce");
                    // All chip ids of the team are packed into one text value using the model's
                    // own formatting, not split into one element per chip.
                    eIdPuce.appendChild(document.createTextNode(equipe.getPuceIdsAsString()));
                    equipeElement.appendChild(eIdPuce);

                    //phone
                    Element ePhone= document.createElement("telephone");
                    ePhone.appendChild(document.createTextNode(equipe.getPhone()));
                    equipeElement.appendChild(ePhone);

                    //Not classified
                    Element nc = document.createElement("nc");
                    // The not-classified and absent flags go through _encodeBoolean and are
                    // written as 1 or 0. The etape, epreuve and balise flags further down use the
                    // model's *AsString methods instead.
                    nc.appendChild(document.createTextNode(_encodeBoolean(equipe.isNotClassified())));
                    equipeElement.appendChild(nc);

                    //Absent.
                    Element abs = document.createElement("abs");
                    abs.appendChild(document.createTextNode(_encodeBoolean(equipe.isAbsent())));
                    equipeElement.appendChild(abs);

                    //Catgorie
                    Element eCat= document.createElement("categorie");
                    // Only the category's short name is stored. It points back to a category only
                    // if a nomCourt written by _writeCategories carries the same text.
                    eCat.appendChild(document.createTextNode(equipe.getCategorie().getShortName()));
                    equipeElement.appendChild(eCat);

                    //Ses raiders
                    EquipierVector rds = equipe.getEquipierVector();
                    Element rs = document.createElement("raiders");
                    List<Equipier> equipierVector = rds.getEquipierVector();
                    // Raiders keep list order, and each one carries only a last name and a first
                    // name.
                    for (Equipier rd : equipierVector)
                    {
                        Element r= document.createElement("raider");
                        //the raider's lastname
                        Element equipierLastname = document.createElement("nom");
                        equipierLastname.appendChild(document.createTextNode(rd.getLastname()));
                        r.appendChild(equipierLastname);
                        //The raider's firstname.
                        Element equipierFirstname = document.createElement("prenom");
                        equipierFirstname.appendChild(document.createTextNode(rd.getFirstname()));
                        r.appendChild(equipierFirstname);
                        rs.appendChild(r);
                    }
                    // An empty raider list still produces an empty raiders element inside the
                    // team.
                    equipeElement.appendChild(rs);

                    //Add the equipe
                    eqs.appendChild(equipeElement);
                }
                // Within a variant, teams are written before its etapes.
                varianteElement.appendChild(eqs);

                //Ses étapes
                Element ets = document.createElement("etapes");
                // The variant has its own etape map, separate from the parcours model written by
                // _writeEtapesModel. Its etapes are therefore written again here, under the tag
                // etape rather than etapeModel.
                EtapeEpreuveMap etapes = variante.getEtapeEpreuveMap();
                for (int l=0;l<etapes.getSize();l++)
                {
                    //Recupere l'etape
                    Element e = document.createElement("etape");

                    //nom
                    Element etapeName = document.createElement("nom");
                    // Every field below reads etapes.getEtapeVector().get(l) again; within one
                    // pass of the loop they all refer to the same etape.
                    etapeName.appendChild(document.createTextNode(etapes.getEtapeVector().get(l).getName()));
                    e.appendChild(etapeName);

                    //fin
                    Element etapeCompleted = document.createElement("fin");
                    // fin and gel hold the strings returned by the model, with no conversion here.
                    etapeCompleted.appendChild(document.createTextNode(etapes.getEtapeVector().get(l).getFinishedAsString()));
                    e.appendChild(etapeCompleted);

                    //gel
                    Element eGel= document.createElement("gel");
                    eGel.appendChild(document.createTextNode(etapes.getEtapeVector().get(l).getGelUsedInTimeLimit()));
                    e.appendChild(eGel);

                    //type début
                    Element etapeType = document.createElement("type");
                    // Start and limit types are written by enum constant name via name(), so
                    // renaming a constant of StartType or LimitType changes the text written to
                    // new files.
                    etapeType.appendChild(document.createTextNode(etapes.getEtapeVector().get(l).getStartType().name()));
                    e.appendChild(etapeType);

                    //heure
                    Element etapeHour = document.createElement("heure");
                    //Save the hour only if the departure is group start
                    if(etapes.getEtapeVector().get(l).getStartType()==StartType.GROUPE) {
                        // Only for a group start is the start hour written, as the decimal text of
                        // its getTime() value.
                        etapeHour.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getStartHour().getTime()));
                    }
                    // heure is appended in every case, so a start that is not GROUPE still yields
                    // an empty heure element rather than none.
                    e.appendChild(etapeHour);

                    //Type de limite
                    Element etapeTypeL = document.createElement("typeL");
                    etapeTypeL.appendChild(document.createTextNode(etapes.getEtapeVector().get(l).getLimitType().name()));
                    e.appendChild(etapeTypeL);

                    //limite
                    Element etapeLimit= document.createElement("limite");
                    // The limite text depends on the limit type: the limit hour for
                    // AVECLIMITEHORAIRE and the duration for AVECLIMITETEMPS, both as getTime()
                    // numbers, and the literal 0 for SANSLIMITE. Any other type leaves the element
                    // empty. The same three-way choice is repeated for epreuves and in
                    // _writeEtapesModel.
                    if(etapes.getEtapeVector().get(l).getLimitType()==LimitType.AVECLIMITEHORAIRE) {
                        etapeLimit.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getLimitHour().getTime()));
                    }
                    else if(etapes.getEtapeVector().get(l).getLimitType()==LimitType.AVECLIMITETEMPS) {
                        etapeLimit.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getDurationLimit().getTime()));
                    }
                    else if(etapes.getEtapeVector().get(l).getLimitType()==LimitType.SANSLIMITE) {
                        // A raid with no limit gets the text 0 rather than an empty element.
                        etapeLimit.appendChild(document.createTextNode("0"));
                    }
                    e.appendChild(etapeLimit);

                    //points
                    Element ePoints = document.createElement("points");
                    // Penalty points and penalty minutes are separate values, each written as the
                    // text of its getter.
                    ePoints.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getPenaltyPoints()));
                    e.appendChild(ePoints);

                    //mn
                    Element eMn= document.createElement("mn");
                    // The etape penalty time, like the epreuve one, is in minutes and ends up in an
                    // element named mn.
                    eMn.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getPenaltyTimeInMn()));
                    e.appendChild(eMn);

                    //temps
                    Element eTemps= document.createElement("temps");
                    // The etape interval comes from getPenaltyInterval, while the epreuve temps
                    // below comes from getPenaltyIntervalInMn. Both end up in an element named
                    // temps.
                    eTemps.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getPenaltyInterval()));
                    e.appendChild(eTemps);

                    //ses épreuves
                    Element eps= document.createElement("epreuves");
                    // Epreuves are looked up through the variant for this etape, so the variant
                    // decides which epreuves belong to each of its etapes.
                    EpreuveVector epreuves = variante.getEpreuvesOfEtape(etapes.getEtapeVector().get(l));
                    for (int z=0;z<epreuves.getSize();z++)
                    {

                        //Recupere l'epreuve
                        Element ep = document.createElement("epreuve");

                        //type
                        Element epreuveType = document.createElement("typeEpreuve");
                        // The epreuve type, like the etape types, is written by its enum constant
                        // name.
                        epreuveType.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getType().name()));
                        ep.appendChild(epreuveType);

                        //nom
                        Element epreuveName = document.createElement("nom");
                        epreuveName.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getName()));
                        ep.appendChild(epreuveName);

                        //multiplicateur
                        Element multi = document.createElement("multi");
                        // The time multiplier is turned into text by concatenation, so its format
                        // is whatever String.valueOf gives for its type.
                        multi.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getTimeMultiplier()));
                        ep.appendChild(multi);

                        //Type de limite
                        Element epreuveTypeL = document.createElement("typeL");
                        epreuveTypeL.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getLimitType().name()));
                        ep.appendChild(epreuveTypeL);

                        //limite
                        Element epreuveLimit= document.createElement("limite");
                        if(epreuves.getEpreuveVector().get(z).getLimitType()==LimitType.AVECLIMITEHORAIRE) {
                            // For a clock limit, epreuves read getTimeLimit while etapes read
                            // getLimitHour. The duration case uses getDurationLimit for both.
                            epreuveLimit.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getTimeLimit().getTime()));
                        }
                        else if(epreuves.getEpreuveVector().get(z).getLimitType()==LimitType.AVECLIMITETEMPS) {
                            epreuveLimit.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getDurationLimit().getTime()));
                        }
                        else if(epreuves.getEpreuveVector().get(z).getLimitType()==LimitType.SANSLIMITE) {
                            epreuveLimit.appendChild(document.createTextNode("0"));
                        }
                        ep.appendChild(epreuveLimit);

                        //Ligne
                        Element li = document.createElement("ligne");
                        // ligne, ascenseur, chrono, hc, aep, aes, exclusive and variant all take
                        // strings already formatted by the model, not the 1/0 form of
                        // _encodeBoolean.
                        li.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getIsCourseInRowAsString()));
                        ep.appendChild(li);

                        //Ascenseur
                        Element as = document.createElement("ascenseur");
                        as.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getIsAscenseurAsString()));
                        ep.appendChild(as);

                        //Debut B1
                        Element db1 = document.createElement("debutB1");
                        // debutB1 and finB store the strings from getDebutEpreuve and
                        // getFinEpreuve unchanged.
                        db1.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getDebutEpreuve()));
                        ep.appendChild(db1);

                        //Fin B ?
                        Element fdb = document.createElement("finB");
                        fdb.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getFinEpreuve()));
                        ep.appendChild(fdb);

                        //Chrono
                        Element ch = document.createElement("chrono");
                        ch.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getIsTimeAsString()));
                        ep.appendChild(ch);

                        //done after finish
                        Element hc = document.createElement("hc");
                        hc.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getDoneAfterFinishAsString()));
                        ep.appendChild(hc);

                        //points
                        Element epPoints = document.createElement("points");
                        // The epreuve penalty fields reuse the element names points, mn and temps
                        // used by the etape, but they sit one level deeper, inside epreuve.
                        epPoints.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getPenaltyPoints()));
                        ep.appendChild(epPoints);

                        //mn
                        Element epMn= document.createElement("mn");
                        epMn.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getPenaltyTimeInMn()));
                        ep.appendChild(epMn);

                        //temps
                        Element epTemps= document.createElement("temps");
                        epTemps.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getPenaltyIntervalInMn()));
                        ep.appendChild(epTemps);

                        //apres épreuve précédente?
                        Element aep = document.createElement("aep");
                        aep.appendChild(document.createTextNode(
                                epreuves.getEpreuveVector().get(z).getIsAfterPreviousEpreuveAsString()));
                        ep.appendChild(aep);

                        //avant épreuve suivante?
                        Element aes = document.createElement("aes");
                        aes.appendChild(document.createTextNode(
                                epreuves.getEpreuveVector().get(z).getIsBeforeNextEpreuveAsString()));
                        ep.appendChild(aes);

                        //Exclusive with next epreuve?
                        Element exclusive = document.createElement("exclusive");
                        exclusive.appendChild(document.createTextNode(
                                epreuves.getEpreuveVector().get(z).getExclusiveWithNextEpreuveAsString()));
                        ep.appendChild(exclusive);

                        //Variant?
                        Element variant = document.createElement("variant");
                        variant.appendChild(document.createTextNode(
                                epreuves.getEpreuveVector().get(z).getVariantAsString()));
                        // Unlike the model written by _writeEtapesModel, a variant epreuve gets no
                        // backAndForth element and no baliseModel element.
                        ep.appendChild(variant);

                        //Les balises
                        Element bs = document.createElement("balises");
                        // The balises of the epreuve are written in list order.
                        BaliseVector balises = epreuves.getEpreuveVector().get(z).getBaliseVector();
                        for (int m=0;m<balises.getSize();m++)
                        {
                            //Recupere la balise
                            Element balise = document.createElement("balise");

                            //Le numéro
                            Element baliseNumber = document.createElement("numero");
                            // numero is the balise number. points and temps hold the punch bonus
                            // in points and in seconds, and pointsPm and tempsPm hold the mispunch
                            // penalty in points and in seconds.
                            baliseNumber.appendChild(document.createTextNode(""+balises.getBaliseVector().get(m).getNumber()));
                            balise.appendChild(baliseNumber);
                            //points ?

                            Element balisePoints = document.createElement("points");
                            balisePoints.appendChild(document.createTextNode(""+balises.getBaliseVector().get(m).getPunchPointsBonus()));
                            balise.appendChild(balisePoints);
                            //temps ?
                            Element bTemps= document.createElement("temps");
                            bTemps.appendChild(document.createTextNode(""+balises.getBaliseVector().get(m).getPunchTimeBonusInS()));
                            balise.appendChild(bTemps);

                            //pointsPm ?
                            Element baliseMpPoints = document.createElement("pointsPm");
                            baliseMpPoints.appendChild(document.createTextNode(
                                    "" + balises.getBaliseVector().get(m).getMispunchPointsPenalty()));
                            balise.appendChild(baliseMpPoints);
                            //tempsPm ?
                            Element bTempsPm= document.createElement("tempsPm");
                            bTempsPm.appendChild(document.createTextNode(
                                    "" + balises.getBaliseVector().get(m).getMispunchTimePenaltyInS()));
                            balise.appendChild(bTempsPm);
                            //Chrono ?
                            Element baliseChronometer = document.createElement("chrono");
                            baliseChronometer.appendChild(document.createTextNode(
                                    balises.getBaliseVector().get(m).getIsFreezeTimeAsString()));
                            // chrono closes each balise and is taken from the model's freeze-time
                            // string.
                            balise.appendChild(baliseChronometer);
                            bs.appendChild(balise);
                        }
                        // The balises wrapper is appended even when the list is empty, like every
                        // other wrapper in this method.
                        ep.appendChild(bs);

                        //Ajoute l'epreuve
                        eps.appendChild(ep);
                    }
                    e.appendChild(eps);

                    //Add the étape
                    ets.appendChild(e);
                }
                // Within a variant the order is nom, equipes, etapes.
                varianteElement.appendChild(ets);

                //Add the variante
                vars.appendChild(varianteElement);
            }
            // variantes is the last child of each parcours, after nom and the etapes model.
            p.appendChild(vars);

            //Add the parcours
            pars.appendChild(p);
        }
        // The whole parcours section is attached to the root only after every parcours, variant,
        // team, etape and balise has been built.
        racine.appendChild(pars);
    }

    /**
     * <p>Build the parcours's etapes model</p>
     * @param raid the raid
     * @param document the xml document
     * @param parcoursElement the parcours element of the document
     * @param index the parcours index in the raid
     */
    private static void _writeEtapesModel(final Raid raid,final Document document,
                                          final Element parcoursElement,final int index)
    {
        //Ses étapes
        Element ets = document.createElement("etapes");

        //Get the parcours and his etapeEpreuveMap.
        Parcours parcours = raid.getParcoursVector().getParcoursVector().get(index);
        // The model etapes come from the parcours itself, not from a variant. They are tagged
        // etapeModel so they can be told apart from the per-variant etape entries.
        EtapeEpreuveMap etapes = parcours.getEtapeEpreuveMap();

        //Step through all etapes
        for (int l=0;l<etapes.getSize();l++)
        {
            //Get the etape
            Element e = document.createElement("etapeModel");

            //nom
            Element etapeName = document.createElement("nom");
            // The etape fields follow the same order and rules as the variant etapes in
            // _writeParcours: nom, fin, gel, type, heure, typeL, limite, points, mn, temps,
            // epreuves.
            etapeName.appendChild(document.createTextNode(etapes.getEtapeVector().get(l).getName()));
            e.appendChild(etapeName);

            //fin
            Element etapeCompleted = document.createElement("fin");
            etapeCompleted.appendChild(document.createTextNode(
                    etapes.getEtapeVector().get(l).getFinishedAsString()));
            e.appendChild(etapeCompleted);

            //gel
            Element eGel= document.createElement("gel");
            eGel.appendChild(document.createTextNode(etapes.getEtapeVector().get(l).getGelUsedInTimeLimit()));
            e.appendChild(eGel);

            //type début
            Element etapeType = document.createElement("type");
            etapeType.appendChild(document.createTextNode(
                    etapes.getEtapeVector().get(l).getStartType().name()));
            e.appendChild(etapeType);

            //heure
            Element etapeHour = document.createElement("heure");
            //Save the hour only if the departure is group start
            if(etapes.getEtapeVector().get(l).getStartType()==StartType.GROUPE) {
                // As in _writeParcours, the hour is filled in only for a GROUPE start, while heure
                // itself is always appended.
                etapeHour.appendChild(document.createTextNode(
                        ""+etapes.getEtapeVector().get(l).getStartHour().getTime()));
            }
            e.appendChild(etapeHour);

            //Type de limite
            Element etapeTypeL = document.createElement("typeL");
            etapeTypeL.appendChild(document.createTextNode(
                    etapes.getEtapeVector().get(l).getLimitType().name()));
            e.appendChild(etapeTypeL);

            //limite
            Element etapeLimit= document.createElement("limite");
            if(etapes.getEtapeVector().get(l).getLimitType()==LimitType.AVECLIMITEHORAIRE) {
                // The limite choice repeats the variant case: getTime() of the limit hour or the
                // duration, 0 for SANSLIMITE, and empty for any other type.
                etapeLimit.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getLimitHour().getTime()));
            }
            else if(etapes.getEtapeVector().get(l).getLimitType()==LimitType.AVECLIMITETEMPS) {
                etapeLimit.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getDurationLimit().getTime()));
            }
            else if(etapes.getEtapeVector().get(l).getLimitType()==LimitType.SANSLIMITE) {
                etapeLimit.appendChild(document.createTextNode("0"));
            }
            e.appendChild(etapeLimit);

            //points
            Element ePoints = document.createElement("points");
            ePoints.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getPenaltyPoints()));
            e.appendChild(ePoints);

            //mn
            Element eMn= document.createElement("mn");
            eMn.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getPenaltyTimeInMn()));
            e.appendChild(eMn);

            //temps
            Element eTemps= document.createElement("temps");
            eTemps.appendChild(document.createTextNode(""+etapes.getEtapeVector().get(l).getPenaltyInterval()));
            e.appendChild(eTemps);

            //ses épreuves
            Element eps= document.createElement("epreuves");
            // Epreuves are asked from the parcours for each model etape, in the same way the
            // variant lookup works in _writeParcours.
            EpreuveVector epreuves = parcours.getEpreuvesOfEtape(etapes.getEtapeVector().get(l));
            for (int z=0;z<epreuves.getSize();z++)
            {

                //Recupere l'epreuve
                Element ep = document.createElement("epreuve");

                //type
                Element epreuveType = document.createElement("typeEpreuve");
                epreuveType.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getType().name()));
                ep.appendChild(epreuveType);

                //nom
                Element epreuveName = document.createElement("nom");
                epreuveName.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getName()));
                ep.appendChild(epreuveName);

                //multiplicateur
                Element multi = document.createElement("multi");
                multi.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getTimeMultiplier()));
                ep.appendChild(multi);

                //Type de limite
                Element epreuveTypeL = document.createElement("typeL");
                epreuveTypeL.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getLimitType().name()));
                ep.appendChild(epreuveTypeL);

                //limite
                Element epreuveLimit= document.createElement("limite");
                if(epreuves.getEpreuveVector().get(z).getLimitType()==LimitType.AVECLIMITEHORAIRE) {
                    epreuveLimit.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getTimeLimit().getTime()));
                }
                else if(epreuves.getEpreuveVector().get(z).getLimitType()==LimitType.AVECLIMITETEMPS) {
                    epreuveLimit.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getDurationLimit().getTime()));
                }
                else if(epreuves.getEpreuveVector().get(z).getLimitType()==LimitType.SANSLIMITE) {
                    epreuveLimit.appendChild(document.createTextNode("0"));
                }
                ep.appendChild(epreuveLimit);

                //Ligne
                Element li = document.createElement("ligne");
                li.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getIsCourseInRowAsString()));
                ep.appendChild(li);

                //Ascenseur
                Element as = document.createElement("ascenseur");
                as.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getIsAscenseurAsString()));
                ep.appendChild(as);

                //Debut B1
                Element db1 = document.createElement("debutB1");
                db1.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getDebutEpreuve()));
                ep.appendChild(db1);

                //Fin B ?
                Element fdb = document.createElement("finB");
                fdb.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getFinEpreuve()));
                ep.appendChild(fdb);

                //Chrono
                Element ch = document.createElement("chrono");
                ch.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getIsTimeAsString()));
                ep.appendChild(ch);

                //done after finish
                Element hc = document.createElement("hc");
                hc.appendChild(document.createTextNode(epreuves.getEpreuveVector().get(z).getDoneAfterFinishAsString()));
                ep.appendChild(hc);

                //points
                Element epPoints = document.createElement("points");
                epPoints.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getPenaltyPoints()));
                ep.appendChild(epPoints);

                //mn
                Element epMn= document.createElement("mn");
                epMn.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getPenaltyTimeInMn()));
                ep.appendChild(epMn);

                //temps
                Element epTemps= document.createElement("temps");
                epTemps.appendChild(document.createTextNode(""+epreuves.getEpreuveVector().get(z).getPenaltyIntervalInMn()));
                ep.appendChild(epTemps);

                //apres épreuve précédente?
                Element aep = document.createElement("aep");
                aep.appendChild(document.createTextNode(
                        epreuves.getEpreuveVector().get(z).getIsAfterPreviousEpreuveAsString()));
                ep.appendChild(aep);

                //avant épreuve suivante?
                Element aes = document.createElement("aes");
                aes.appendChild(document.createTextNode(
                        epreuves.getEpreuveVector().get(z).getIsBeforeNextEpreuveAsString()));
                ep.appendChild(aes);

                //Exclusive with next epreuve?
                Element exclusive = document.createElement("exclusive");
                exclusive.appendChild(document.createTextNode(
                        epreuves.getEpreuveVector().get(z).getExclusiveWithNextEpreuveAsString()));
                ep.appendChild(exclusive);

                //Back and Forth ?
                Element backAndForth = document.createElement("backAndForth");
                // backAndForth is written only for model epreuves, between exclusive and variant.
                backAndForth.appendChild(document.createTextNode(
                        epreuves.getEpreuveVector().get(z).getIsBackAndForthAsString()));
                ep.appendChild(backAndForth);

                //Variant?
                Element variant = document.createElement("variant");
                variant.appendChild(document.createTextNode(
                        epreuves.getEpreuveVector().get(z).getVariantAsString()));
                ep.appendChild(variant);

                //Local balise model ?
                Balise baliseModel =
                        epreuves.getEpreuveVector().get(z).getLocalBaliseModel();
                    // The local balise model is optional. When getLocalBaliseModel returns null no
                    // baliseModel element is written at all, so a missing element stands for a
                    // null model.
                    if(baliseModel!=null) {
                        // A balise model carries the four bonus and penalty values of a balise but
                        // no numero and no chrono. It is written before the balises wrapper.
                        Element baliseModelElement = document.createElement("baliseModel");
                        //points
                        Element balisePunchPointsBonus = document.createElement("points");
                        balisePunchPointsBonus.appendChild(document.createTextNode(""+baliseModel.getPunchPointsBonus()));
                        baliseModelElement.appendChild(balisePunchPointsBonus);
                        //temps
                        Element punchTimeBonus= document.createElement("temps");
                        punchTimeBonus.appendChild(document.createTextNode(""+baliseModel.getPunchTimeBonusInS()));
                        baliseModelElement.appendChild(punchTimeBonus);
                        //pointsPm ?
                        Element baliseMispunchPenaltyPoints = document.createElement("pointsPm");
                        baliseMispunchPenaltyPoints.appendChild(document.createTextNode(
                                "" + baliseModel.getMispunchPointsPenalty()));
                        baliseModelElement.appendChild(baliseMispunchPenaltyPoints);
                        //tempsPm ?
                        Element baliseMispunchTimePenalty= document.createElement("tempsPm");
                        baliseMispunchTimePenalty.appendChild(document.createTextNode(
                                "" + baliseModel.getMispunchTimePenaltyInS()));
                        baliseModelElement.appendChild(baliseMispunchTimePenalty);
                        //Add the balise model to the epreuve
                        ep.appendChild(baliseModelElement);
                    }


                //Les balises
                Element bs = document.createElement("balises");
                BaliseVector balises = epreuves.getEpreuveVector().get(z).getBaliseVector();
                // The balise elements here have the same six children and the same order as in the
                // variant epreuves.
                for (int m=0;m<balises.getSize();m++)
                {
                    //Recupere la balise
                    Element balise = document.createElement("balise");

                    //Le numéro
                    Element baliseNumber = document.createElement("numero");
                    baliseNumber.appendChild(document.createTextNode(""+balises.getBaliseVector().get(m).getNumber()));
                    balise.appendChild(baliseNumber);
                    //points ?

                    Element balisePoints = document.createElement("points");
                    balisePoints.appendChild(document.createTextNode(
                            ""+balises.getBaliseVector().get(m).getPunchPointsBonus()));
                    balise.appendChild(balisePoints);
                    //temps ?
                    Element bTemps= document.createElement("temps");
                    bTemps.appendChild(document.createTextNode(
                            ""+balises.getBaliseVector().get(m).getPunchTimeBonusInS()));
                    balise.appendChild(bTemps);

                    //pointsPm ?
                    Element baliseMpPoints = document.createElement("pointsPm");
                    baliseMpPoints.appendChild(document.createTextNode(
                            ""+balises.getBaliseVector().get(m).getMispunchPointsPenalty()));
                    balise.appendChild(baliseMpPoints);
                    //tempsPm ?
                    Element bTempsPm= document.createElement("tempsPm");
                    bTempsPm.appendChild(document.createTextNode(
                            ""+balises.getBaliseVector().get(m).getMispunchTimePenaltyInS()));
                    balise.appendChild(bTempsPm);
                    //Chrono ?
                    Element baliseChronometer = document.createElement("chrono");
                    baliseChronometer.appendChild(document.createTextNode(
                            balises.getBaliseVector().get(m).getIsFreezeTimeAsString()));
                    balise.appendChild(baliseChronometer);
                    bs.appendChild(balise);
                }
                ep.appendChild(bs);

                //Ajoute l'epreuve
                eps.appendChild(ep);
            }
            e.appendChild(eps);

            //Add the étape
            ets.appendChild(e);
        }
        // The model etapes land right after the parcours nom, because _writeParcours calls this
        // method before it builds the variantes.
        parcoursElement.appendChild(ets);
    }

    /**
     * <p>Build the results of the raid</p>
     * @param raid the raid
     * @param document the xml document
     * @param racine the root of the document
     */
    private static void _writeResults(final Raid raid,final Document document,final Element racine)
    {
        //Resultats
        Element rs = document.createElement("resultats");
        // One resultat is written per chip result, in list order. An empty list yields an empty
        // resultats element.
        List<PuceResult> puceResultVector = raid.getPuceResultVector().getPuceResultVector();
        for (PuceResult puceResult : puceResultVector)
        {
            //recupere résultat
            Element r = document.createElement("resultat");
            //Parcours
            Element pc = document.createElement("parcours");
            // Parcours and etape are stored by name, matching the nom text written in the parcours
            // section.
            pc.appendChild(document.createTextNode(puceResult.getParcours().getName()));
            r.appendChild(pc);
            //Etape
            Element et = document.createElement("etape");
            et.appendChild(document.createTextNode(puceResult.getEtape().getName()));
            r.appendChild(et);
            //Equipe
            Element eq = document.createElement("equipe");
            // The equipe element holds the chip id from getPuce().getId(), not a team name or bib.
            eq.appendChild(document.createTextNode(puceResult.getPuce().getId()));
            r.appendChild(eq);
            //Puce
            Element pu = document.createElement("puce");
            //Effacé
            Element era = document.createElement("erase");
            // The five chip times (clear, check, start, finish and read) are each written as the
            // decimal text of their getTime() value, in the elements erase, control, start, finish
            // and read.
            era.appendChild(document.createTextNode(""+puceResult.getPuce().getClearTime().getTime()));
            pu.appendChild(era);
            //Control
            Element cnt = document.createElement("control");
            cnt.appendChild(document.createTextNode(""+puceResult.getPuce().getCheckTime().getTime()));
            pu.appendChild(cnt);
            //Start
            Element str = document.createElement("start");
            str.appendChild(document.createTextNode(""+puceResult.getPuce().getStartTime().getTime()));
            pu.appendChild(str);
            //finish
            Element fns = document.createElement("finish");
            fns.appendChild(document.createTextNode(""+puceResult.getPuce().getFinishTime().getTime()));
            pu.appendChild(fns);
            //read
            Element red = document.createElement("read");
            red.appendChild(document.createTextNode(""+puceResult.getPuce().getReadTime().getTime()));
            pu.appendChild(red);
            //Ses partiels
            Element parts = document.createElement("partiels");
            // Partiels keep the order of the chip's list, and each one gets its own partiel
            // element.
            List<Partiel> punches = puceResult.getPuce().getPartiels();
            for (Partiel punch : punches)
            {
                //recupere le partiel
                Element part = document.createElement("partiel");
                //le code
                Element cd = document.createElement("code");
                // code is the punch code as text, and time is the getTime() value of the punch
                // date, the same form used for the chip times.
                cd.appendChild(document.createTextNode(""+punch.getCode()));
                part.appendChild(cd);
                //Time
                Element tm = document.createElement("time");
                tm.appendChild(document.createTextNode(""+punch.getTimeAsDate().getTime()));
                part.appendChild(tm);
                parts.appendChild(part);
            }
            // Inside puce, the five times come first and the partiels last; puce is the last child
            // of each resultat.
            pu.appendChild(parts);
            r.appendChild(pu);
            rs.appendChild(r);
        }
        // The results section goes under the root after the parcours section.
        racine.appendChild(rs);
    }

    /**
     * <p>Build the individual penalities of the raid</p>
     * @param raid the raid
     * @param document the xml document
     * @param racine the root of the document
     */
    private static void _writePenalitesIndividuelles(final Raid raid,final Document document,final Element racine)
    {
        //Les pénalités...
        Element pns = document.createElement("penalites");
        // One penalite element is written per penalty, in list order; an empty list yields an
        // empty penalites element.
        List<Penalite> penaliteVector = raid.getPenaliteVector().getPenaliteVector();
        for (Penalite penalite : penaliteVector)
        {
            //Recupere la penalité
            Element pn = document.createElement("penalite");
            //Nom
            Element nm = document.createElement("nom");
            nm.appendChild(document.createTextNode(penalite.getName()));
            pn.appendChild(nm);
            //Parcours
            Element pc = document.createElement("parcours");
            // Like the results, a penalty refers to its parcours and etape by name rather than by
            // position.
            pc.appendChild(document.createTextNode(penalite.getParcours().getName()));
            pn.appendChild(pc);
            //Etape
            Element et = document.createElement("etape");
            et.appendChild(document.createTextNode(penalite.getEtape().getName()));
            pn.appendChild(et);
            //puces de la pénalité et points
            Element pis = document.createElement("penIndvs");
            // Each individual penalty writes the chip ids it applies to as one string, then its
            // points, then a time in seconds from getTimeInS.
            List<PenaliteIndividuelle> penaliteIndividuelleVector = penalite.getPenaliteIndividuelleVector();
            for (PenaliteIndividuelle penaliteIndividuelle : penaliteIndividuelleVector)
            {
                //Recupere la pen indv
                Element pi = document.createElement("penIndv");
                //Puces
                Element pu = document.createElement("puce");
                pu.appendChild(document.createTextNode(penaliteIndividuelle.getPuceIds()));
                pi.appendChild(pu);
                //points
                Element pt = document.createElement("points");
                pt.appendChild(document.createTextNode(""+penaliteIndividuelle.getPoints()));
                pi.appendChild(pt);
                //temps
                Element tp = document.createElement("temps");
                tp.appendChild(document.createTextNode(""+penaliteIndividuelle.getTimeInS()));
                pi.appendChild(tp);
                pis.appendChild(pi);
            }
            pn.appendChild(pis);
            pns.appendChild(pn);
        }
        // Penalties are the last section under the root.
        racine.appendChild(pns);
    }

    /**
     * <p>Save the built document into the disk.</p>
     * @param raidFile the path file
     * @param document the document
     * @throws IOException if an I/O error occurs
     * @throws TransformerException if it is not possible to create a Transformer instance
     */
    private static void _saveInFile(final String raidFile,final Document document)
            throws IOException, TransformerException
    {
        //Source
        DOMSource source = new DOMSource(document);

        //Resultat, written in the same encoding as the one declared in the xml header
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(raidFile), StandardCharsets.UTF_8))
        {
            // The try-with-resources closes the writer, and with it the file stream, both after a
            // normal transform and when an exception is thrown. Opening a FileOutputStream on an
            // existing path replaces that file's content.
            StreamResult result = new StreamResult(writer);
            //Configuration du transformer
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // An empty string for the external DTD and stylesheet access attributes allows no
            // protocol at all, so the transformer cannot fetch outside resources while
            // serialising.
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            // Secure processing is switched on as well. If the factory does not support this
            // feature, setFeature throws a TransformerConfigurationException, which is a
            // TransformerException and ends in the dialog of writeIntoRaidFile.
            transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING,true);
            // Without a stylesheet, newTransformer gives an identity transform that copies the DOM
            // tree to the output unchanged.
            Transformer transformer = transformerFactory.newTransformer();
            // INDENT turns on line breaks and indentation. The indent-amount key on the following
            // line is an Apache-specific property, honoured by the Apache-derived transformer in
            // the JDK, and it sets four spaces per nesting level.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Because StreamResult wraps a Writer, the bytes are encoded by the UTF-8 writer
            // above, and this property only sets the encoding named in the XML declaration. The
            // two must name the same charset.
            transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            //Transformation
            transformer.transform(source, result);
        }
    }

    /**
     * <p>Boolean transformation for the raid file format.</p>
     * @param value the value to encode
     * @return the encoded value
     */
    private static String _encodeBoolean(final boolean value)
    {
        // true becomes "1" and false "0". This helper is used only for the nc and abs flags of
        // each team.
        return value ? "1" : "0";
    }

}
