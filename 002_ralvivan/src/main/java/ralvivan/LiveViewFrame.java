/*
 * Shows one image stretched over the whole frame: setImg replaces the image, and paint draws
 * whatever image is current each time the frame is painted. The constructor builds a panel with a
 * fixed preferred size and loads a starting image from a file. main opens the frame on the event
 * dispatch thread, using Nimbus when it is installed.
 */
package ralvivan;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LiveViewFrame extends JFrame
{
	/**
	 * Drawn by paint; setImg only stores the new image and requests no repaint, so the image
	 * appears on the next paint.
	 */
	Image mImg;
	
	// =====================================================================
	public void setImg(Image image)
	{
		mImg = image;
	}
	
	// =====================================================================
	public LiveViewFrame()
	{
		initComponents();
		// Runs after initComponents, so it replaces the EXIT_ON_CLOSE set there: closing this
		// frame disposes it instead of ending the program.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Toolkit.getImage returns at once and loads the pixels later; paint passes the frame as
		// ImageObserver, so the frame is repainted as image data arrives.
		mImg = Toolkit.getDefaultToolkit().getImage("D:\\home\\user\\Pictures\\FotosUndVideos\\2015\\Meersburg\\DSC00137.JPG");
	}

	// =====================================================================
	@Override
	public void paint(Graphics grf)
	{
		// The image is scaled to the frame's current width and height, so its aspect ratio is not
		// kept.
		grf.drawImage(mImg, 0, 0, getWidth(), getHeight(), this);
	}	
    
	// =====================================================================
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents()
	{

        mGraphicPanel = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        getContentPane().setLayout(new java.awt.GridBagLayout());

        javax.swing.GroupLayout gl_mGraphicPanel = new javax.swing.GroupLayout(mGraphicPanel);
        mGraphicPanel.setLayout(gl_mGraphicPanel);
        // Zero-size gaps with a preferred size of 413 by 337 and an unbounded maximum give the
        // empty panel that preferred size, which pack then uses to size the frame.
        gl_mGraphicPanel.setHorizontalGroup(
            gl_mGraphicPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 413, Short.MAX_VALUE)
        );
        gl_mGraphicPanel.setVerticalGroup(
            gl_mGraphicPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 337, Short.MAX_VALUE)
        );

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mGraphicPanel, gridBagConstraints);

        pack();
    }// </editor-fold>                        

    public static void main(String args[]) 
	{
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try 
		{
            // Picks Nimbus if it is installed; otherwise the loop ends without a change and the
            // default look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) 
			{
                if ("Nimbus".equals(info.getName())) 
				{
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } 
		catch (ClassNotFoundException ex)  
		{
            // Each failure to set the look and feel is logged, and startup continues with the look
            // and feel unchanged.
            java.util.logging.Logger.getLogger(LiveViewFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } 
		catch (InstantiationException ex)  
		{
            java.util.logging.Logger.getLogger(LiveViewFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } 
		catch (IllegalAccessException ex)  
		{
            java.util.logging.Logger.getLogger(LiveViewFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } 
		catch (UnsupportedLookAndFeelException ex)  
		{
            java.util.logging.Logger.getLogger(LiveViewFrame.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() 
		{
            public void run() 
			{
                // Creating and showing the frame inside invokeLater keeps Swing work on the event
                // dispatch thread.
                new LiveViewFrame().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify                     
    private javax.swing.JPanel mGraphicPanel;
    // End of variables declaration                   
}
