/*
 * Modal dialog that lets the user edit one device's IP address and subnet mask and enter an
 * optional password. The constructor fills the two text fields and registers an Escape handler for
 * the whole application. Ok copies all three fields into the public strings and sets bOk. Cancel,
 * Escape and the window close button hide or close the dialog and leave bOk false. Because the
 * dialog is modal, the caller's setVisible(true) blocks until one of these happens, and the caller
 * must test bOk before reading IP, Mask or Password, which stay null otherwise.
 */
package jetm;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;

public class Dlg extends javax.swing.JDialog {
    /**
     * Only the Ok handler sets this to true, so it tells the caller whether the three strings
     * below were filled.
     */
    public boolean bOk = false;
    /**
     * IP, Mask and Password are assigned together, only when Ok is pressed, and hold the raw field
     * text with no format check; the caller validates them.
     */
    public String IP;
    public String Mask;
    public String Password;

    /**
     * sIP and sMask become the starting field text; the caller later compares the returned IP and
     * Mask with the same strings to decide whether anything changed.
     */
    public Dlg(java.awt.Frame parent, String sIP, String sMask) {
        // Passing true makes the dialog modal, so showing it blocks the caller until the dialog is
        // hidden.
        super(parent, true);
        // The components must exist before the fields can be filled and before jOk can become the
        // default button.
        initComponents();
        jIP.setText(sIP);
        jMask.setText(sMask);

        // Bind escape key to close dialog
        this.getRootPane().setDefaultButton(jOk);
        // While registered, this dispatcher sees key events for the whole
        // application, not just this dialog. Returning false passes every event on to normal
        // dispatch, so typing and the default Ok button keep working.
        KeyEventDispatcher ks = new KeyEventDispatcher() {
          @Override
          public boolean dispatchKeyEvent(KeyEvent e)           {
            // The test looks only at the key code, not at the event type or at which window has
            // focus, and hiding a modal dialog releases the caller's blocked setVisible(true) just
            // as Cancel does.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) setVisible(false);
            return false;
          }
        };
        // The dispatcher is added at construction, before the dialog is first shown, so Escape
        // works from the first display.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(ks);
        // Once the dialog stops showing (Ok, Cancel, Escape or the close button), the dispatcher
        // is unregistered.
        addHierarchyListener(new HierarchyListener() {
          @Override
          public void hierarchyChanged(HierarchyEvent e) {
            // hierarchyChanged fires for other hierarchy changes too, so the isShowing test limits
            // removal to the moment the dialog disappears; removing a dispatcher that is no longer
            // registered has no effect.
            if (!isShowing()) KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(ks);
          }
        });
        //EndBind
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jMask = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jIP = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jOk = new javax.swing.JButton();
        jCancel = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jPassword = new javax.swing.JPasswordField();

        // Closing through the window button disposes the dialog without running the Ok handler, so
        // bOk stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Device Setting");
        // These zero bounds are replaced when pack() sizes the window to the layout at the end of
        // this method.
        setBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setModal(true);
        setResizable(false);

        jMask.setToolTipText("Set the new subnet mask");
        // jIP, jMask and jPassword form a Tab cycle in that order, each field naming the next one
        // to receive focus.
        jMask.setNextFocusableComponent(jPassword);

        jLabel2.setText("Subnet Mask");

        jIP.setToolTipText("Set the new IP address");
        jIP.setNextFocusableComponent(jMask);

        jLabel1.setText("IP Address");

        jOk.setText("Ok");
        jOk.setToolTipText("Make the change");
        jOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jOkActionPerformed(evt);
            }
        });

        jCancel.setText("Cancel");
        jCancel.setToolTipText("Cancel the operation");
        jCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCancelActionPerformed(evt);
            }
        });

        jLabel3.setText("Password");

        jPassword.setToolTipText("Authentication password, if any.");
        jPassword.setNextFocusableComponent(jIP);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the content forms three columns after a 29-pixel margin: the labels, then
        // the text fields 15 pixels to their right, then Ok and Cancel 26 pixels further on at a
        // shared width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(29, 29, 29)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 69, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(15, 15, 15)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPassword)
                    .addComponent(jMask, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jIP, javax.swing.GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE))
                .addGap(26, 26, 26)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jCancel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jOk, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(27, Short.MAX_VALUE))
        );
        // Vertically each label sits on its field's baseline; the IP row also holds Ok, the mask
        // row holds Cancel at a fixed 26-pixel height, and the password row comes last.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jIP, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jOk))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(jCancel, javax.swing.GroupLayout.PREFERRED_SIZE, 26, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jMask, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(jLabel3))
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPassword, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCancelActionPerformed
        // Cancel leaves IP, Mask and Password unassigned.
        bOk = false;
        setVisible(false);
    }//GEN-LAST:event_jCancelActionPerformed

    private void jOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jOkActionPerformed
        // All results are stored before setVisible(false), so they are in place when the caller's
        // modal setVisible(true) returns.
        bOk = true;
        IP = jIP.getText();
        Mask = jMask.getText();
        // An empty password field yields an empty string, which the caller treats as no password.
        Password = jPassword.getText();
        setVisible(false);
    }//GEN-LAST:event_jOkActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jCancel;
    private javax.swing.JTextField jIP;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextField jMask;
    private javax.swing.JButton jOk;
    private javax.swing.JPasswordField jPassword;
    // End of variables declaration//GEN-END:variables
}
