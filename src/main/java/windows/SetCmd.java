/*
 * Lets the user edit the command-line arguments kept in MyIDE.CmdLine through a one-column table.
 * The constructor copies the list into rows in order. It adds a right-click menu that deletes the
 * clicked row and buttons to append a default argument, confirm or cancel. Confirming replaces
 * CmdLine with the table's rows in display order, logging each one; cancelling leaves the list
 * unchanged.
 */
package windows;

import ide.MyIDE;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SetCmd extends JFrame
{
	private static final long serialVersionUID = 1L;
	private JTable table;
	private JPopupMenu m_popupMenu;
	
	public SetCmd()
	{
		this.setResizable(false);					//禁止调整大小
		this.setBounds(0, 0, 500, 300);
		this.setLayout(null);
		JPanel jp = new JPanel();
		jp.setLayout(null);					//空布局
		Vector<String> headVector = new Vector<String>();
		headVector.add("命令行参数");
		Vector<Vector<String>> dataVector = new Vector<Vector<String>>();
		// One row per argument in list order, so confirming without edits writes the same sequence
		// back.
		for( int i = 0 ; i < MyIDE.CmdLine.size(); i++ )
		{
			Vector<String> rowVector = new Vector<String>();
			rowVector.add(MyIDE.CmdLine.get(i));
			dataVector.add(rowVector);
		}
		// The Vector constructor gives the table a DefaultTableModel, which the add, confirm and
		// delete handlers rely on when they cast getModel().
		table = new JTable(dataVector, headVector);
		table.addMouseListener(new MouseListener(){
			public void mouseReleased(MouseEvent e) { }
			public void mousePressed(MouseEvent e) 
			{
				if(e.getButton() == MouseEvent.BUTTON3)
				{
					// A press below the last row or on an empty table yields -1, and no menu
					// appears.
					int focusedRowIndex = table.rowAtPoint(e.getPoint());
					if (focusedRowIndex == -1)
					{
						return;
					}
					// The row is selected before the menu opens so the delete item can read it
					// with getSelectedRow.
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
		jp.add(addBut);
		addBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				Vector<String> tmpVector = new Vector<String>();
				tmpVector.add("arg");					//添加默认数据
				((DefaultTableModel)table.getModel()).addRow(tmpVector);
			}		
		});
		JButton sureBut = new JButton("确认");
		sureBut.setBounds(210, 215, 80, 30);
		sureBut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Committing an open cell editor first puts the typed text into the model;
				// otherwise the loop would read the old value.
				if(table.isEditing())
					table.getCellEditor().stopCellEditing();//提交正在编辑的单元格
				// A new list replaces the old one, so deleted rows drop out. Duplicate arguments
				// are all kept and each is logged separately, in table order.
				MyIDE.CmdLine = new ArrayList<String>();
				DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
				for( int i = 0; i < tableModel.getRowCount() ; i++)
				{
					MyIDE.addCommandTableInfo("添加命令行参数:"+tableModel.getValueAt(i, 0));
					MyIDE.CmdLine.add((String)tableModel.getValueAt(i, 0));
				}
				// Closing goes through a dispatched WINDOW_CLOSING event, the same path as the
				// frame's close button.
				dispatchEvent(new WindowEvent(SetCmd.this,WindowEvent.WINDOW_CLOSING));//关闭子窗口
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
				dispatchEvent(new WindowEvent(SetCmd.this,WindowEvent.WINDOW_CLOSING));//关闭子窗口
			}		
		});
		this.setContentPane(jp);
		this.setTitle("设置命令行参数");
		this.setLocationRelativeTo(null);			//在屏幕中央显示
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
            	// Uses the selection set by the right-click handler; with -1 nothing is removed.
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
