/*
 * Shows the global variables held in MyIDE.g_vars as an editable name/value table and writes the
 * edited rows back when confirmed. The constructor turns each map entry into a row. It adds a
 * right-click menu that deletes the row under the pointer, plus buttons to append a default row,
 * confirm or cancel. Confirming rebuilds g_vars from the table in row order and logs each row
 * through MyIDE.addCommandTableInfo; cancelling closes and leaves the map as it was.
 */
package windows;

import ide.MyIDE;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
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

public class SetVars extends JFrame
{
	private static final long serialVersionUID = 1L;
	/**
	 * Created by createPopupMenu in the constructor and shown by the mouse listener on a
	 * right-click.
	 */
	private JPopupMenu m_popupMenu;
	private JTable table;
	
	public SetVars()
	{
		this.setResizable(false);					//禁止调整大小
		this.setBounds(0, 0, 500, 300);
		this.setLayout(null);
		JPanel jp = new JPanel();
		jp.setLayout(null);					//空布局		
		Vector<String> headVector = new Vector<String>();
		headVector.add("变量名称");
		headVector.add("变量值");
		Vector<Vector<String>> dataVector = new Vector<Vector<String>>();
		// One row per entry, in the map's iteration order, so rows may not appear in the order the
		// variables were added.
		Iterator<String> HS = MyIDE.g_vars.keySet().iterator();
		while( HS.hasNext())
		{
			String var = HS.next();
			Vector<String> rowVector = new Vector<String>();
			rowVector.add(var);
			rowVector.add(MyIDE.g_vars.get(var));
			dataVector.add(rowVector);
		}
		// The Vector constructor backs the table with a DefaultTableModel, which the add, confirm
		// and delete handlers cast getModel() to.
		table = new JTable(dataVector, headVector);
		table.addMouseListener(new MouseListener(){
			public void mouseReleased(MouseEvent e) { }
			public void mousePressed(MouseEvent e) 
			{
				if(e.getButton() == MouseEvent.BUTTON3)
				{
					// -1 means the press missed every row, for example on an empty table, so no
					// menu is shown.
					int focusedRowIndex = table.rowAtPoint(e.getPoint());
					if (focusedRowIndex == -1)
					{
						return;
					}
					// The pressed row is selected first so the delete item can find it through
					// getSelectedRow.
					table.setRowSelectionInterval(focusedRowIndex, focusedRowIndex);
					m_popupMenu.show(table, e.getX(), e.getY());
				}
			}
			public void mouseExited(MouseEvent e) {				
			}
			public void mouseEntered(MouseEvent e) {				
			}
			public void mouseClicked(MouseEvent e) {				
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
				// Stopping the active cell editor pushes text still being typed into the model
				// before the rows are read.
				if(table.isEditing())
					table.getCellEditor().stopCellEditing();//提交正在编辑的单元格
				// Rows are put into a fresh map in table order, so a repeated name keeps its last
				// value: rows (x, 1) and (x, 2) leave x -> 2, while both rows are logged.
				MyIDE.g_vars = new HashMap<String, String>();
				DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
				for( int i = 0; i < tableModel.getRowCount() ; i++)
				{
					MyIDE.addCommandTableInfo("设置全局变量:"+tableModel.getValueAt(i, 0));
					MyIDE.g_vars.put( (String)tableModel.getValueAt(i, 0) , (String)tableModel.getValueAt(i, 1));
				}
				dispatchEvent(new WindowEvent(SetVars.this,WindowEvent.WINDOW_CLOSING));//关闭子窗口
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
				dispatchEvent(new WindowEvent(SetVars.this,WindowEvent.WINDOW_CLOSING));//关闭子窗口
			}		
		});
		this.setContentPane(jp);
		this.setTitle("设置全局变量");
		this.setLocationRelativeTo(null);			//在屏幕中央显示
	}
	
	private void createPopupMenu()
    { 
        m_popupMenu = new JPopupMenu(); 
        JMenuItem delMenItem = new JMenuItem(); 
        delMenItem.setText("  删除  ");
        delMenItem.addActionListener(new ActionListener()    
        {   
            public void actionPerformed(ActionEvent evt)   
            {
            	// Reads the selection made by the right-click handler; with -1 nothing is removed.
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
