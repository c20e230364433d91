/*
 * Read-only table model over etm's static m_Txt and m_Rows; the device ID column is left-padded to
 * six characters, so 300 shows as "   300".
 */
package jetm;

import javax.swing.table.AbstractTableModel;

class TABLE extends AbstractTableModel{ 
    private String[] colName = {"IP Address", "Subnet",    "MAC",    "Device ID"};

    @Override
    public int getColumnCount(){ return 4; }

    @Override
    public int getRowCount(){ return etm.m_Rows; }

    @Override
    public String getColumnName(int col) { return colName[col]; }

    @Override
    public Object getValueAt(int row, int col) {
        if (col < 3) return etm.m_Txt[row][col];
        return String.format("%6s", etm.m_Txt[row][col]);
    }
}
