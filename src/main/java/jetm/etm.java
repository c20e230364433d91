/*
 * Shows devices found by UDP broadcast in a sortable table and lets the user change a device's
 * address. When the window opens, on F5 and on the timer, Refresh calls EtmUdp.GetList to fill the
 * static m_Txt, m_Data and m_Rows, which the TABLE model reads directly. For the selected row, a
 * double click or Launch Browser passes an http URL holding its IP to RunBrowser.openURL. Enter or
 * Set IP Address opens Dlg, checks the entries, sends set requests and arms m_tmRefresh so a later
 * Refresh shows the result. Every selected view row is converted to a model row before the static
 * arrays are indexed.
 */
package jetm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

//--------------------------------------------------------------
// Main class
//--------------------------------------------------------------
public class etm extends javax.swing.JFrame {
    /**
     * Row text shared with EtmUdp and TABLE, indexed by model row, with columns for IP, mask, MAC
     * and device ID; the 100-row capacity matches GetList's loop limit.
     */
    public static String[][] m_Txt = new String[100][4];
    /**
     * Count of filled rows in m_Txt and m_Data; TABLE reports it as its row count.
     */
    public static int m_Rows = 0;
    /**
     * Raw 20-byte reply for each row, which the set requests copy and modify.
     */
    public static byte[][] m_Data = new byte[100][20];
    /**
     * Refresh counter driven by the timer: zero or less means idle, and SetDevice arms it at 8.
     */
    public static int m_tmRefresh = 0;
    /**
     * Reads the static arrays directly and is installed on jTable in the constructor.
     */
    TABLE m_Table = new TABLE();

    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                etm wnd = new etm();
                wnd.pack();
                wnd.setVisible(true);
            }
        });
    }

    public etm() {
        initComponents();
        // Because auto row sorting is on, installing m_Table also gives the table a new sorter
        // over it.
        jTable.setModel(m_Table);

      ActionListener taskPerformer = new ActionListener() {

        @Override
          public void actionPerformed(ActionEvent evt) {
            // Once armed, count 1000 ms ticks and refresh the list after the counter passes 20
            if (m_tmRefresh <= 0) return;
            // Starting from 8, the counter climbs one per tick and reaches 21 after 13 ticks; the
            // 14th tick resets it and refreshes, so the list reloads about 14 seconds after a
            // change is sent.
            if (m_tmRefresh > 20){
                m_tmRefresh = 0;
                Refresh();
            }else  m_tmRefresh++;
          }
        };
        // javax.swing.Timer fires on the event dispatch thread, so Refresh runs on the same thread
        // as the menu handlers; this timer runs for the life of the window.
        new Timer(1000, taskPerformer).start();
    }

    public void Refresh(){
        // Each call makes a new EtmUdp, but the socket is static and opened once; if opening
        // failed earlier, this call tries again.
        EtmUdp Udp = new EtmUdp();
        // GetList runs on the event thread and returns only after a 100 ms receive timeout, so the
        // window does not repaint during the scan.
        Udp.GetList();

        // Setup column width
        int[] width = {100, 100, 120, 50};
        for (int i = 0; i<4; i++) {
            TableColumn column = jTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(width[i]);
        }
        // TABLE fires no change events of its own, so the sorter is told that all rows changed,
        // and updateUI makes the table redraw with the new row count.
        jTable.getRowSorter().allRowsChanged();
        jTable.updateUI();
    }

    public void Config(){
        if (m_Rows <= 0)     return;
        // getSelectedRow gives -1 when nothing is selected, and it returns a view index that must
        // be converted because sorting can reorder rows.
        int n = jTable.getSelectedRow(); if (n < 0) return;
        n = jTable.convertRowIndexToModel ( n );
        String Cmd = String.format("http://%s", m_Txt[n][0]);
        RunBrowser.openURL(Cmd);
    }

    public void SetDevice(){
        if (m_Rows <= 0)     return;
        int n = jTable.getSelectedRow(); if (n < 0) return;
        n = jTable.convertRowIndexToModel ( n );

        // Let user to change IP address
        Dlg dlg = new Dlg(this, m_Txt[n][0], m_Txt[n][1]);
        dlg.setLocationRelativeTo(jPane);
        // setVisible blocks here until the modal dialog is hidden.
        dlg.setVisible(true); if (!dlg.bOk) return;

        // Check if we have made any changes
        if (dlg.IP.equals(m_Txt[n][0]) && dlg.Mask.equals(m_Txt[n][1]))  return;

        // Verify the entered IP address
        boolean bValid = true;
        // Str2IP accepts anything InetAddress.getByName resolves, including host names, and gives
        // four zero bytes when resolution fails, which the next check rejects.
        byte[]  ip = Str2IP(dlg.IP);
        if (ip[0]==0 && ip[1]==0 && ip[2]==0 && ip[3]==0) bValid = false;
        int x = ip[0]&0xFF;
        if (x >= 224 || x==127) bValid = false;
        if ((ip[3]&0xFF) == 255) bValid = false;
        if (!bValid){ 
            JOptionPane.showMessageDialog( this, "Invalid IP Address", "Device Setting", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Verify subnet mask
        byte[]  mask = Str2IP(dlg.Mask);
        // bValid is still true here, because an invalid IP has already returned.
        if (mask[0] != (byte)255) bValid = false;
        if (mask[3] == (byte)255) bValid = false;
        if (!bValid){ 
            JOptionPane.showMessageDialog( this, "Invalid subnet mask", "Device Setting", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Send out the requests
        EtmUdp Udp = new EtmUdp();
        // Each request copies the record stored at the last refresh. The new IP goes into that
        // record first, so SetMask carries it; SetIP keeps the stored mask, which SetMask replaces.
        System.arraycopy(ip, 0, m_Data[n], 4, 4);
        // The password request goes first, then the IP and the mask, each only when a password was
        // given or that value changed.
        if (!dlg.Password.isEmpty())
            Udp.SetPwd(n, dlg.Password);
        if (!dlg.IP.equals(m_Txt[n][0]))
            Udp.SetIP(n, ip);
        if (!dlg.Mask.equals(m_Txt[n][1]))
            Udp.SetMask(n, mask);

        // Enable refresh timer
        m_tmRefresh = 8;
    }

    byte[] Str2IP(String Str) {
        try{
          // getAddress returns the raw address bytes in network order.
          return InetAddress.getByName(Str).getAddress();
        }catch(UnknownHostException e){ }
        return new byte[4];
    }

    byte[] Str2Addr(String Str) {
        String s = null;

        // Convert string to bytes to verification
        byte[] buf = Str.getBytes();
        byte[] Addr = new byte[4];

        // Count how many "." we have seen
        int i, n=0;
        for (i=0; i<buf.length; i++) if (buf[i]=='.') n++;
        if (n != 3) return new byte[4];

        // Extract each field
        int n0=0; int n1=0; i=0; n = 0;
        // The loop runs one step past the end so that the last field, which has no dot after it,
        // is parsed too.
        for (i=0; i<=buf.length; i++) {
            if (i>=buf.length || buf[i]=='.'){
                n1 = i; s = new String(buf, n0, n1-n0);
                try {
                    int val = Integer.valueOf(s);
                    if (val > 255)
                        return new byte[4];
                    Addr[n++] = (byte)val;
                    // n0 moves past the dot to where the next field starts.
                    n0 = n1+1;
                }catch (NumberFormatException e) {
                    return new byte[4];
                }
            }
        }
        return Addr;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPopupMenu = new javax.swing.JPopupMenu();
        jIP2 = new javax.swing.JMenuItem();
        jBrowse2 = new javax.swing.JMenuItem();
        jPane = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        jSystemMenu = new javax.swing.JMenuBar();
        jView = new javax.swing.JMenu();
        jRefresh = new javax.swing.JMenuItem();
        jPrint = new javax.swing.JMenuItem();
        jExit = new javax.swing.JMenuItem();
        jConfig = new javax.swing.JMenu();
        jIP = new javax.swing.JMenuItem();
        jBrowse = new javax.swing.JMenuItem();

        jIP2.setMnemonic('I');
        jIP2.setText("Set IP Address");
        jIP2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jIP2ActionPerformed(evt);
            }
        });
        jPopupMenu.add(jIP2);

        jBrowse2.setMnemonic('B');
        jBrowse2.setText("Launch Browser");
        jBrowse2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBrowse2ActionPerformed(evt);
            }
        });
        jPopupMenu.add(jBrowse2);

        // Closing the main window ends the whole program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Java Ethernet Manager 1.01");
	setLocationByPlatform(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // Auto row sorting supplies the sorter that Refresh and formWindowOpened use.
        jTable.setAutoCreateRowSorter(true);
        jTable.setComponentPopupMenu(jPopupMenu);
        jTable.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
        // The constructor replaces the model set here with m_Table, so these column classes and
        // edit flags stop applying then.
        jTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "IP Address", "Subnet", "MAC", "Device ID"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Integer.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setEditingColumn(0);
        jTable.setEditingRow(0);
        jTable.setFillsViewportHeight(true);
        jTable.setMinimumSize(new java.awt.Dimension(50, 0));
        jTable.setOpaque(false);
        jTable.setPreferredSize(new java.awt.Dimension(50, 0));
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableMousePressed(evt);
            }
        });
        // Enter on the table is handled by jTableKeyPressed, while Alt combinations are left to
        // the menu accelerators.
        jTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableKeyPressed(evt);
            }
        });
        jPane.setViewportView(jTable);

        jView.setMnemonic('V');
        jView.setText("View");

        jRefresh.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
        jRefresh.setMnemonic('R');
        jRefresh.setText("Refresh");
        jRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRefreshActionPerformed(evt);
            }
        });
        jView.add(jRefresh);

        jPrint.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_MASK));
        jPrint.setMnemonic('P');
        jPrint.setText("Print");
        jPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jPrintActionPerformed(evt);
            }
        });
        jView.add(jPrint);

        jExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
        jExit.setMnemonic('X');
        jExit.setText("Exit");
        jExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jExitActionPerformed(evt);
            }
        });
        jView.add(jExit);

        jSystemMenu.add(jView);

        jConfig.setMnemonic('C');
        jConfig.setText("Config");

        // Enter and Alt+Enter are the accelerators for Set IP Address and Launch Browser.
        jIP.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0));
        jIP.setMnemonic('I');
        jIP.setText("Set IP Address");
        jIP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jIPActionPerformed(evt);
            }
        });
        jConfig.add(jIP);

        jBrowse.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, java.awt.event.InputEvent.ALT_MASK));
        jBrowse.setMnemonic('B');
        jBrowse.setText("Launch Browser");
        jBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBrowseActionPerformed(evt);
            }
        });
        jConfig.add(jBrowse);

        jSystemMenu.add(jConfig);

        setJMenuBar(jSystemMenu);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPane, javax.swing.GroupLayout.PREFERRED_SIZE, 423, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The scroll pane has a fixed 423 by 280 size, and the window cannot be resized.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPane, javax.swing.GroupLayout.PREFERRED_SIZE, 280, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jBrowse2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBrowse2ActionPerformed
        Config();
    }//GEN-LAST:event_jBrowse2ActionPerformed

    private void jIP2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jIP2ActionPerformed
        SetDevice();
    }//GEN-LAST:event_jIP2ActionPerformed

    private void jTableKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTableKeyPressed
        // Alt+Enter is left alone so the Launch Browser accelerator can handle it.
        if (evt.isAltDown())    return;
        if (evt.getKeyCode() ==  KeyEvent.VK_ENTER){
            // Clearing the key code keeps the key bindings that are matched after this listener,
            // such as the table's own Enter handling and the Enter accelerator, from also acting
            // on this event.
            evt.setKeyCode(KeyEvent.VK_UNDEFINED);
            SetDevice();
        }
    }//GEN-LAST:event_jTableKeyPressed

    private void jPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jPrintActionPerformed
        try{
            // print() with no arguments shows the print dialog before printing the table.
            jTable.print();
        }catch(PrinterException pe){
            JOptionPane.showMessageDialog( this, "Printer error", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jPrintActionPerformed

    private void jTableMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMousePressed
        // Only a double click opens the URL; a single press just selects the row.
        if (evt.getClickCount() < 2)    return;
        Config();
    }//GEN-LAST:event_jTableMousePressed

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        Refresh();
        // The first toggle sorts the IP column in ascending order as text, after the first scan
        // has filled the table.
        jTable.getRowSorter().toggleSortOrder(0);
    }//GEN-LAST:event_formWindowOpened

    private void jBrowseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBrowseActionPerformed
        Config();
    }//GEN-LAST:event_jBrowseActionPerformed

    private void jIPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jIPActionPerformed
        SetDevice();
    }//GEN-LAST:event_jIPActionPerformed

    private void jRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRefreshActionPerformed
        Refresh();
    }//GEN-LAST:event_jRefreshActionPerformed

    private void jExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jExitActionPerformed
        System.exit(0);
    }//GEN-LAST:event_jExitActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem jBrowse;
    private javax.swing.JMenuItem jBrowse2;
    private javax.swing.JMenu jConfig;
    private javax.swing.JMenuItem jExit;
    private javax.swing.JMenuItem jIP;
    private javax.swing.JMenuItem jIP2;
    private javax.swing.JScrollPane jPane;
    private javax.swing.JPopupMenu jPopupMenu;
    private javax.swing.JMenuItem jPrint;
    private javax.swing.JMenuItem jRefresh;
    private javax.swing.JMenuBar jSystemMenu;
    private javax.swing.JTable jTable;
    private javax.swing.JMenu jView;
    // End of variables declaration//GEN-END:variables
}
