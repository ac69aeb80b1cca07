/*
 * Holds the finish reader's controls: an editable port combo, hour and minute spinners for the
 * zero hour, and a start/stop button. The button passes the current state, spinner values and port
 * to the presenter's activateSportIdentButton, and the presenter moves the view between states
 * with the changeStateTo methods. _readerEnabled is set by changeStateToWaitForInitialization and
 * cleared by changeStateToStart. While it is set, the settings are disabled and update leaves the
 * port list alone. Spinner edits write the zero hour to the presenter and mark the raid modified,
 * except while setTime fills them.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.ErrorPane;
import fr.ixvetec.desktop.swing_ext.IconButton;
import fr.ixvetec.desktop.swing_ext.NoScalingIcon;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.model.ZeroHour;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Row above the equipe panel: serial port, zero hour and the start/stop button of the finish reader.
 * The port combo lists the system's serial ports and also takes a typed name or path.
 */
@ExcludeFromJacocoGeneratedReport
public class SportIdentPuceView extends JPanel implements StatefulComponent {

    private final DesktopPresenter _presenter;
    /**
     * Editable, so getSelectedPort reads the editor's text, which may be a listed system port name
     * or any typed value.
     */
    private final JComboBox<String> _portComboBox = new JComboBox<>();
    /**
     * The ranges 0 to 23 and 0 to 59 keep the zero hour a valid time of day; the values come back
     * as Integer.
     */
    private final JSpinner _hoursSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
    private final JSpinner _minutesSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
    /**
     * One button both starts and stops the reader; its icon shows play, wait or stop for the
     * current state.
     */
    private final IconButton _readerButton = new IconButton("play-24.png");

    /**
     * True from the start of the reader until it is stopped.
     */
    private boolean _readerEnabled;

    /**
     * Set while setTime fills the spinners, so that their listeners do not write the raid back.
     */
    private boolean _settingTime;

    public SportIdentPuceView(DesktopPresenter presenter) {
        super(new FlowLayout(FlowLayout.LEFT));
        _presenter = presenter;

        _portComboBox.setEditable(true);
        // The prototype value sets the combo's width, so refilling the ports does not resize it.
        _portComboBox.setPrototypeDisplayValue("/dev/ttyUSB0000");
        _portComboBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Ports are listed again each time the list opens, so a device plugged in after
                // start-up shows up.
                _fillPorts();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        _fillPorts();

        _hoursSpinner.addChangeListener(event -> {
            // _settingTime is true only inside setTime, so loading a zero hour into the spinners
            // neither writes it back nor marks the raid modified.
            if (!_settingTime) {
                _presenter.setZeroHour((Integer) _hoursSpinner.getValue());
                _presenter.setModified(true);
            }
        });
        _minutesSpinner.addChangeListener(event -> {
            if (!_settingTime) {
                _presenter.setZeroMinute((Integer) _minutesSpinner.getValue());
                _presenter.setModified(true);
            }
        });

        _readerButton.setToolTipText(L10n.getString("sportident_view.reader"));
        _readerButton.addActionListener(event -> activateSportIdentButton());

        add(new JLabel(L10n.getString("sportident_view.port")));
        add(_portComboBox);
        add(new JLabel(L10n.getString("sportident_view.zero_hour")));
        add(_hoursSpinner);
        add(new JLabel(":"));
        add(_minutesSpinner);
        add(_readerButton);
    }

    @Override
    public void update(DesktopPresenter presenter) {
        // While the reader runs, the combo holding the port in use is not refilled.
        if (!_readerEnabled) {
            _fillPorts();
        }
    }

    /**
     * @return the chosen or typed port, or null when there is none
     */
    public String getSelectedPort() {
        // Reads the editor rather than the selected item, so typed text is taken too. For example,
        // " COM3 " gives "COM3", and spaces only give null.
        Object port = _portComboBox.getEditor().getItem();
        if (port == null || port.toString().isBlank()) {
            return null;
        }
        return port.toString().trim();
    }

    public void setTime(ZeroHour zeroHour) {
        _settingTime = true;
        // ChangeListeners fire inside setValue, so the flag is still set when they run for both
        // spinners.
        _hoursSpinner.setValue(zeroHour.getHours());
        _minutesSpinner.setValue(zeroHour.getMinutes());
        _settingTime = false;
    }

    public void setSportIdentReaderButtonEnabled(boolean value) {
        _readerButton.setEnabled(value);
    }

    public boolean isSportIdentReaderEnabled() {
        return _readerEnabled;
    }

    public void changeStateToWaitForInitialization() {
        // Set before the station answers, so a second click goes to the stop path; port and zero
        // hour stay locked until changeStateToStart.
        _readerEnabled = true;
        _setIcon("wait-24.png");
        _setSettingsEnabled(false);
    }

    public void changeStateToStop() {
        // Only the icon changes: _readerEnabled stays true and the settings stay locked.
        _setIcon("stop-24.png");
    }

    public void changeStateToStart() {
        // Back to idle: the next click starts the reader, update refills the ports again, and the
        // port and zero hour can be edited.
        _readerEnabled = false;
        _setIcon("play-24.png");
        _setSettingsEnabled(true);
    }

    /**
     * Starts the reader when it is off, stops it otherwise.
     */
    public void activateSportIdentButton() {
        // The presenter decides from the passed flag whether to start or stop; the port is null
        // when the text is blank.
        _presenter.activateSportIdentButton(this, isSportIdentReaderEnabled(),
                (Integer) _hoursSpinner.getValue(), (Integer) _minutesSpinner.getValue(), getSelectedPort());
    }

    public void displayBadPortErrorMessage() {
        ErrorPane.showMessageDialog(this, L10n.getString("equipe_panel.chip.error1"));
    }

    public void displayNoPortErrorMessage() {
        ErrorPane.showMessageDialog(this, L10n.getString("equipe_panel.chip.error2"));
    }

    /**
     * Lists the system's serial ports, keeping the current text.
     */
    private void _fillPorts() {
        // The editor text is kept first because removing all items changes the selection that the
        // editor shows.
        Object current = _portComboBox.getEditor().getItem();
        _portComboBox.removeAllItems();
        for (SerialPort port : SerialPort.getCommPorts()) {
            _portComboBox.addItem(port.getSystemPortName());
        }
        // The kept text is put back even when it is not in the new list, e.g. a path typed by
        // hand; blank text leaves no selection.
        _portComboBox.setSelectedItem(current == null || current.toString().isBlank() ? null : current);
    }

    private void _setIcon(String iconName) {
        _readerButton.setIcon(new NoScalingIcon(IconButton.getImageIcon(iconName)));
    }

    private void _setSettingsEnabled(boolean value) {
        // Port and zero hour are locked together, since the reader was started with their values.
        _portComboBox.setEnabled(value);
        _hoursSpinner.setEnabled(value);
        _minutesSpinner.setEnabled(value);
    }
}
