/*
 * Shows the global arrays held in MyIDE.g_arrays as an editable two-column table, one row per
 * element, and writes the edited rows back when confirmed. The constructor flattens the map into
 * rows and wires a right-click menu whose single item deletes the row under the pointer. It also
 * adds buttons to append a default row, confirm or cancel. Confirming rebuilds g_arrays from
 * scratch by grouping rows by name in table order, logging each new name through
 * MyIDE.addCommandTableInfo; cancelling closes without touching the map.
 */
package windows;

import ide.MyIDE;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SetArray extends JFrame
{
	private static final long serialVersionUID = 1L;
	private JTable table;
	/**
	 * Built by createPopupMenu in the constructor; the mouse listener shows it, so it has to exist
	 * before the first right-click can reach the table.
	 */
	private JPopupMenu m_popupMenu;
	
	public SetArray()
	{
		this.setResizable(false);					//禁止调整大小
		this.setBounds(0, 0, 500, 300);
		this.setLayout(null);
		JPanel jp = new JPanel();
		jp.setLayout(null);					//空布局		
		Vector<String> headVector = new Vector<String>();
		headVector.add("数组名称");
		headVector.add("数组值");
		Vector<Vector<String>> dataVector = new Vector<Vector<String>>();
		// Each element becomes its own row, so an entry a -> [1, 2] yields rows (a, 1) and (a, 2);
		// the order of names follows the map's iteration order, not insertion order.
		Iterator<String> HS = MyIDE.g_arrays.keySet().iterator();
		while( HS.hasNext())
		{
			String array = HS.next();
			ArrayList<String> arrayList = MyIDE.g_arrays.get(array);
			for( int i = 0 ; i < arrayList.size(); i++)
			{
				Vector<String> rowVector = new Vector<String>();
				rowVector.add(array);
				rowVector.add(arrayList.get(i));
				dataVector.add(rowVector);
			}
		}
		// Building the table from Vectors gives it a DefaultTableModel, which is what the add,
		// confirm and delete handlers cast getModel() to.
		table = new JTable(dataVector, headVector);
		table.addMouseListener(new MouseListener(){
			public void mouseReleased(MouseEvent e) { }
			public void mousePressed(MouseEvent e) 
			{
				if(e.getButton() == MouseEvent.BUTTON3)
				{
					// rowAtPoint returns -1 when the press lands below the last row or the table
					// is empty, and then no menu is shown.
					int focusedRowIndex = table.rowAtPoint(e.getPoint());
					if (focusedRowIndex == -1)
					{
						return;
					}
					// Selecting the pressed row first lets the delete item find it through
					// getSelectedRow.
					table.setRowSelectionInterval(focusedRowIndex, focusedRowIndex);
					m_popupMenu.show(table, e.getX(), e.getY());
				}
			}
			public void mouseExited(MouseEvent e) 
			{
				
			}
			public void mouseEntered(MouseEvent e) 
			{
				
			}
			public void mouseClicked(MouseEvent e) 
			{
				
			}
		});
		createPopupMenu();
		final JScrollPane jsPane = new JScrollPane(table);
		jsPane.setBounds(50, 10, 400, 190);
		jp.add(jsPane);
		JButton addBut = new JButton("添加");
		addBut.setBounds(60, 215, 80 , 30);
		addBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				Vector<String> tmpVector = new Vector<String>();
				tmpVector.add("Wker");					//添加默认数据
				tmpVector.add("Wker");
				((DefaultTableModel)table.getModel()).addRow(tmpVector);
			}		
		});
		jp.add(addBut);
		JButton sureBut = new JButton("确认");
		sureBut.setBounds(210, 215, 80, 30);
		sureBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Without stopping the editor, text still being typed into a cell is not in the
				// model yet and would be missed by the loop below.
				if(table.isEditing())
					table.getCellEditor().stopCellEditing();//提交正在编辑的单元格
				// A fresh map replaces the old one, so rows deleted from the table disappear from
				// the globals. tmphistory records names already seen: rows (a, 1), (b, x), (a, 2)
				// give a -> [1, 2] and b -> [x], with one log line per distinct name.
				MyIDE.g_arrays = new HashMap<String, ArrayList<String>>();
				DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
				ArrayList<String> tmphistory = new ArrayList<String>();
				for( int i = 0; i < tableModel.getRowCount() ; i++)
				{
					if(JudgeALhave(tmphistory,(String)tableModel.getValueAt(i, 0)))
					{
						ArrayList<String> arrayList = MyIDE.g_arrays.get(((String)tableModel.getValueAt(i, 0)));
						arrayList.add((String)tableModel.getValueAt(i, 1));
					}
					else
					{
						MyIDE.addCommandTableInfo("设置全局数组:"+tableModel.getValueAt(i, 0));
						tmphistory.add((String)tableModel.getValueAt(i, 0));
						ArrayList<String> tmpAl = new ArrayList<String>();
						tmpAl.add((String)tableModel.getValueAt(i, 1));
						MyIDE.g_arrays.put( (String)tableModel.getValueAt(i, 0), tmpAl);
					}					
				}
				// Sends a closing event so the frame goes through the same close handling as its
				// title-bar button.
				dispatchEvent(new WindowEvent(SetArray.this,WindowEvent.WINDOW_CLOSING));//关闭子窗口
			}
		});
		jp.add(sureBut);
		JButton cancelBut = new JButton("取消");
		cancelBut.setBounds(360, 215, 80, 30);
		jp.add(cancelBut);
		cancelBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				dispatchEvent(new WindowEvent(SetArray.this,WindowEvent.WINDOW_CLOSING));//关闭子窗口
			}		
		});
		this.setContentPane(jp);
		this.setTitle("设置全局数组");
		this.setLocationRelativeTo(null);			//在屏幕中央显示
	}
	
	/**
	 * Linear scan that returns true as soon as any element equals value; it is called once per
	 * table row, so each check walks every distinct name seen so far.
	 */
	private boolean JudgeALhave(ArrayList<String> array, String value)
	{
		for( int i = 0 ; i < array.size(); i++)
		{
			if(array.get(i).equals(value))
				return true;
		}
		return false;
	}
	
	private void createPopupMenu()
    {   
        m_popupMenu = new JPopupMenu(); 
        JMenuItem delMenItem     = new JMenuItem(); 
       
        delMenItem.setText("  删除  ");
        delMenItem.addActionListener(new ActionListener()    
        {   
            public void actionPerformed(ActionEvent evt)   
            {
            	// Relies on the selection set by the right-click handler; -1 means nothing is
            	// selected and no row is removed.
            	int row = table.getSelectedRow();
            	if(row != -1)
            	{
            		((DefaultTableModel)table.getModel()).removeRow(row);
            	}
            }   
        });       
        m_popupMenu.add(delMenItem);   
    }   
}
