/*
 * Swing client that sends one line of text to a TCP server on each Send press and shows the
 * server's one-line reply. Constructing it runs init, which builds the form and then asks for host
 * and port to open the socket. The button handler writes through the socket's writer and waits on
 * its reader. destroy closes the socket.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SocketClient extends JApplet implements ActionListener
{
	
	JLabel text, clicked;
	JButton button;
	JPanel panel, middle;
	JTextField textFieldIn, textFieldOut;
	/**
	 * These stay null if connecting fails, and actionPerformed tests out to skip sending.
	 */
	Socket socket = null;
	PrintWriter  out = null;
	BufferedReader in = null;
	
    public SocketClient(){
        this.init();
    }

    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        // Constructing the client already shows the server prompts, before the frame appears.
        frame.getContentPane().add(new SocketClient());
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    
    public void initApplet()
    {                
        text = new JLabel("Text to send over socket:");
        textFieldIn = new JTextField(20);
        textFieldOut = new JTextField(20);
        button = new JButton("Send");
        button.addActionListener(this); 
                
        panel  = new JPanel();
        middle = new JPanel();
        panel.setLayout(new BorderLayout());
        // The grid fills row by row: Outgoing label and field first, then Incoming label and
        // field.
        middle.setLayout(new GridLayout(2,2));
        
        panel.setBackground(Color.white);
        middle.add(new Label("Outgoing"));
        middle.add(textFieldOut);
        middle.add(new Label("Incoming"));
        middle.add(textFieldIn);
        middle.setVisible(true);
        
        this.getContentPane().add(panel);
                
        panel.add("North", text);
        panel.add("Center", middle);
        panel.add("South", button);
    }
    
    public void actionPerformed(ActionEvent event)
    {
    	String text , rtext;
        // Without a connection there is nothing to send to.
        if(event.getSource() == button && out != null) {
           text = textFieldOut.getText();
           // The writer was built with autoflush, so println sends the line at once.
           out.println(text);
           textFieldOut.setText("");
           try{
        	   // blocks until the server answers with one line
        	   rtext = in.readLine();
        	   textFieldIn.setText(rtext);
           } catch (IOException e1){
        	   System.err.println("************* Read failed *************");
        	   textFieldIn.setText("*** Read failed ***");
        	   // Any read failure ends the whole process with status 1.
        	   System.exit(1);
           }
        }    
    }        
    
    
	public void useSocket() { 		
		String host = ""; 		
		int port = 0; 		
		try { 			
			// The host is asked only while no socket exists; the port is asked every time.
			if (socket == null) 				
				host = JOptionPane.showInputDialog("Please input the server's name");  
			port = Integer.parseInt(JOptionPane.showInputDialog("Enter Port Number")); 		
		} catch(Exception e) { 			
			// A cancelled or non-numeric port makes parseInt throw, e.g. input "abc", landing here
			// and exiting with -1.
			JOptionPane.showMessageDialog
			(null,"alert","alert",JOptionPane.ERROR_MESSAGE); System.exit(-1);
		} try { 			
			// Connection failures below only print a message, leaving out null so Send does
			// nothing.
			socket = new Socket(host,port); 			
			out = new  PrintWriter(socket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream())); 		
		} catch (UnknownHostException e) { 			
			System.out.println("Unknown host: " + host + e);
			} catch (IOException e) { 			
				System.out.println("No I/O " + e);
				} catch (Exception e) { 			
					System.out.println("General Exception: " + e); 		
			}
		}
    public void init()
    {
        // An applet container calls init again after the constructor has run it.
        if (panel != null)
            return;
        // initApplet assigns panel, so any later init call returns early and never prompts for a
        // second connection.
        initApplet();
        useSocket();
    }

    public void destroy()
    {
        // Closing the socket also closes its streams; close errors are ignored.
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
    }
}
