package com.galberio.graph;

import com.galberio.InstalledUps;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class UpsTableModel extends AbstractTableModel {

	public Vector<InstalledUps> rows;

	
	public UpsTableModel() {
		rows = new Vector<InstalledUps>();
	}

	
	/**
	 * Returns the number of columns of the model. 
	 *
	 * @return	the number of columns, constant
	 */
	public int getColumnCount() {
		return 4;
	}
	
	/**
	 * Returns the number of rows in the model. 
	 *
	 * @return	the number of rows
	 */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Returns name of the given column. 
	 *
	 * @param	col	the column index
	 * @return	the name of the column
	 */
	public String getColumnName(int col) {
		String name;
		switch (col) {
			case 0:
				name = "No.";
				break;
			case 1:
				name = "Name";
				break;
			case 2:
				name = "Model";
				break;
			default:
				name = "Parameters";
		}
		return name;
	}

	
	/**
	 * Returns the class of the values in the given column. 
	 * 
	 * @param	col	the column index
	 * @return	the class of the values in the given column
	 */
	public Class<? extends Object> getColumnClass(int col) {
		// Takes the class from row 0, so it needs at least one row and a non-null value in that
		// column.
		return getValueAt(0, col).getClass();
	}
	
	/**
	 * Returns the value in the given cell. 
	 * 
	 * @param	row		the row index 	
	 * @param	col 	the column index
	 * @return	the value in the given cell
	 */
	public Object getValueAt(int row, int col) {
		InstalledUps ups = rows.elementAt(row);
		switch (col) {
			case 0:
				// Row numbers are shown starting at 1.
				return new Integer(row + 1);
			case 1:
				return ups.name;
			case 2:
				return ups.model;
			default:
				// Shows the serial port for local units and "ip, device" for remote ones.
				if (ups.connectionType == 0)
					return ups.serialPort;
				else
					return ups.ipAddress + ", " + ups.deviceNumber;
		}
	}
	
	/**
	 * Returns the object in the current row. 
	 * 
	 * @param	row		the row index 	
	 * @return	the object in the current row
	 */
	public final InstalledUps getRow(int row) {
		// Returns null when the model is empty, the row is out of range, or the row is -1. Other
		// negative values throw.
		if (rows.isEmpty() || row >= rows.size() || row == -1) return null;
		return rows.elementAt(row);
	}  
	  /**
     * Costruttore copia.
     * @param m    modello da clonare.
     */
    public UpsTableModel(UpsTableModel m)  {
        // The copy shares the same Vector, so changes show up in both models.
        rows = m.rows;  // no need to allocate and copy.
    }


    /**
     * Rimuove una riga.
     * @param n indice della riga, a partire da 0.
     */
    public final void removeRow(int n) {
            // No table-change event is fired here.
            rows.removeElementAt(n);
    }


    /**
     * Rimpiazza una linea del modello con una nuova.
     * @param oldUps vecchia riga che viene rimossa
     * @param newUps nuova riga che viene aggiunta
     */
    public final int replaceRow(InstalledUps oldUps, InstalledUps newUps) {
	 // If oldUps is absent, indexOf returns -1 and setElementAt throws.
	 int n =  rows.indexOf(oldUps);
	 rows.setElementAt(newUps,n);
	 return n;
    }




    /**
     * Aggiunge una nuova riga.
     * @param ups la nuova riga.
     */
    public final int addRow(InstalledUps ups) {
    	rows.add(ups);
    	// indexOf finds the first equal element, so a duplicate returns the earlier index, not the
    	// appended one.
    	return rows.indexOf(ups);
    }
}
