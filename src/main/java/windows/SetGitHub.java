/*
 * Collects a GitHub user name and token, lets the user fetch that user's repositories into a combo
 * box, and on confirmation stores the choice in MyIDE.g_GitHubInfo. The constructor installs a
 * BorderLayout content pane, and init fills it with a header, a null-layout centre holding the
 * fields, and the confirm and cancel buttons at the bottom. Confirming builds a new Github client
 * from the stored values, refreshes the file list, saves the info to config/github.info and
 * closes. A GithubException keeps the window open and shows an error dialog.
 */
package windows;

import exception.GithubException;

import github.Github;

import ide.MyIDE;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SetGitHub extends JFrame{
	private static final long serialVersionUID = 1L;
	
	public SetGitHub()
	{
		this.setResizable(false);					//禁止调整大小
		// The size set here is kept, while setLocationRelativeTo(null) below replaces the position
		// with a centred one.
		this.setBounds(600, 200, 360, 260);
		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());
		this.setContentPane(jp);
		this.setTitle("GitHub参数");
		this.setLocationRelativeTo(null);			//在屏幕中央显示
	    // init has to run after setContentPane, because it adds its panels to whatever
	    // getContentPane returns.
	    init();
	}
	
	public void  init()
	{
		 //内容面板	
		final Container c = getContentPane();
	     JLabel a1 = new JLabel("用户名");		 
		 final JTextField username = new JTextField();
		 JLabel a2 = new JLabel("Token");		 
		 final JPasswordField password = new JPasswordField(); 		 
		 JButton  okbtn    = new JButton("确定");
		 JButton  cancelbtn = new JButton("取消");
		 //顶板
		 JPanel p = new JPanel();
		 p.setLayout(new FlowLayout());
		 p.add(new JLabel("GitHub参数设置"));
		 c.add(p,BorderLayout.NORTH);
	    
		 JPanel panel = new JPanel();
		 // The centre panel has no layout manager, so every component in it is placed only by the
		 // setBounds calls that follow.
		 panel.setLayout(null);		 
		 a1.setBounds(50, 20, 50, 20);		 
		 a2.setBounds(50, 100, 50, 20);		
		 
		 panel.add(a1);
		 panel.add(a2);
		 
		 username.setBounds(110, 20, 120, 20);
		 password.setBounds(110, 100, 200, 20);
		 
		 panel.add(username);
		 panel.add(password);
		 c.add(panel,BorderLayout.CENTER);
		 JButton GetWares = new JButton("获取仓库");
		 GetWares.setBounds(250, 20, 100, 20);
		 panel.add(GetWares);
		 
		 JLabel WareLab = new JLabel("仓库");
		 WareLab.setBounds(50, 60, 150, 20);
		 panel.add(WareLab);
		 final JComboBox<String> comboBox = new JComboBox<String>();		 
		 comboBox.setBounds(110, 60, 150, 20);
		 panel.add(comboBox);
		 
		 GetWares.addActionListener(new ActionListener()
		 {
			 public void actionPerformed(ActionEvent e) 
			 {
				 // Only the user name is used for this lookup, not the token. A null result is
				 // reported as an error and an empty list as having no public repositories.
				 // Otherwise each name is appended after any items already in the combo box.
				 ArrayList<String> userWarehouse = Github.GetUserWarehouse(username.getText());
				 if(userWarehouse == null)
				 {
					 JOptionPane.showMessageDialog(null, "获取错误，请认真填写！", "错误", JOptionPane.ERROR_MESSAGE);
					 return;
				 }
				 else if(userWarehouse.size() == 0)
				 {
					 JOptionPane.showMessageDialog(null, "您没有公开仓库！", "错误", JOptionPane.ERROR_MESSAGE);
				 }
				 else
				 {
					 for( int i = 0 ; i < userWarehouse.size() ; i++ )
					 {
						 comboBox.addItem(userWarehouse.get(i));
					 }
				 }			 
			 }
		 });
		 //2个按钮
		 JPanel p2 = new JPanel();
		 p2.setLayout(new FlowLayout());
		 p2.add(okbtn);
		 p2.add(cancelbtn);
		 c.add(p2,BorderLayout.SOUTH);
		 
		 okbtn.addActionListener(new ActionListener()
		 {
			public void actionPerformed(ActionEvent e) 
			{
				// The combo box is filled only by the fetch button, so confirming before a
				// successful fetch stops here and stores nothing.
				if(comboBox.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(null, "您还没有没有选择仓库！", "错误", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// These fields are written before the client is built, so they keep the new values
				// even if the constructor below throws.
				MyIDE.g_GitHubInfo.setGitHubToken(password.getText());
				MyIDE.g_GitHubInfo.setGitHubUseranme(username.getText());
				MyIDE.g_GitHubInfo.setGitHubWarse((String)comboBox.getSelectedItem());
				try 
				{
					// If constructing the client throws GithubException, the file-list refresh,
					// saving, closing and logging are all skipped.
					MyIDE.g_GitHub = new Github(MyIDE.g_GitHubInfo.getGitHubToken(),MyIDE.g_GitHubInfo.getGitHubUseranme(),MyIDE.g_GitHubInfo.getGitHubWarse());
					MyIDE.GitHubFileList(false);
					MyIDE.SerialGitInfo("config/github.info",MyIDE.g_GitHubInfo);
					// The close event is dispatched before the log entry is added.
					dispatchEvent(new WindowEvent(SetGitHub.this,WindowEvent.WINDOW_CLOSING));//关闭子窗口
					MyIDE.addCommandTableInfo("GitHub信息设置完毕");
				} 
				catch (GithubException e1) 
				{
					JOptionPane.showMessageDialog(null, "您的信息验证错误，请重新仔细校对！", "错误", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		 
		 
		 cancelbtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					dispatchEvent(new WindowEvent(SetGitHub.this,WindowEvent.WINDOW_CLOSING));//关闭子窗口
				}
			});
		}
	}
