/*
 * Paints a given label over whatever the layer decorates: after the normal paint, the label is
 * stamped through a spare panel at x 400, y 0 and its preferred size, without being added to any
 * container.
 */
package fr.ixvetec.desktop.result_panel;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

class NotificationLabelLayerUI extends LayerUI<JComponent> 
{
  private final JLabel _component;
  private final JPanel _rubberStamp = new JPanel();
  
  public NotificationLabelLayerUI(JLabel component) 
  {
    _component = component;
  }
  
  @Override
  public void paint(Graphics g, JComponent c) 
  {
    super.paint(g, c);
    Dimension d = _component.getPreferredSize();
    SwingUtilities.paintComponent(g, _component, _rubberStamp, 400, 0, d.width, d.height);
  }
}
