package ralvivan;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * This class extends the JSplitPane by a double click on the divider, which
 * centers the divider.
 *
 * The class has a field which points to the div location. It is updated when
 * the div location changes.
 */
public class FseSplitPane extends JSplitPane
{

	/**
	 * Starts blocked so property changes during setup don't overwrite the stored ratio; a divider
	 * press or setIsBlocked(false) unblocks it.
	 */
	private boolean mIsBlocked = true;
	/**
	 * Must be set through transferDividerLocation before unblocking, because the deferred listener
	 * writes into it.
	 */
	private MutableDouble mDividerLocation = null;

	// =====================================================================================
	private void minimize()
	{
		minMaximize(true);
	}

	// =====================================================================================
	private void maximize()
	{
		minMaximize(false);
	}

	// =====================================================================================
	public void setIsBlocked(boolean isBlocked)
	{
		mIsBlocked = isBlocked;
	}

	// =====================================================================================
	public FseSplitPane()
	{
		super();
		((BasicSplitPaneUI) getUI()).getDivider()
			.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent me)
				{
					mIsBlocked = false;
				}

				// Nothing to do here
				public void mouseReleased(MouseEvent me)
				{
				}

				public void mouseClicked(MouseEvent evt)
				{
					if (evt.getClickCount() == 2)
					{
						// Double click centres the divider by proportion of the pane size.
						setDividerLocation(0.5d);
					}
				}
			});
		addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				Log.logMsg(Log.Type.DBG, "Invoked.");
				// Deferred so the component sizes are read after layout has applied the change; it
				// runs for every property change, not only divider moves.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (mIsBlocked)
						{
							return;
						}
						boolean isH = orientation == HORIZONTAL_SPLIT;
						double lc = isH
							? (double) getLeftComponent().getWidth()
							: getLeftComponent().getHeight();
						double rc = isH
							? (double) getRightComponent().getWidth()
							: getRightComponent().getHeight();
						double sum = lc + rc;
						// Stores the left share of both sizes, e.g. 300 and 100 give 0.75; with
						// both sizes zero it stores 1.0.
						mDividerLocation.mValue = sum == 0.0d ? 1.0d : lc / sum;
						Log.logMsg(Log.Type.DBG, "lc: "
							+ lc
							+ ", rc: "
							+ rc
							+ ", mDividerLocation: "
							+ mDividerLocation.mValue);
					}
				});
			}
		});
	}

	// =====================================================================================
	void transferDividerLocation(MutableDouble d)
	{
		mDividerLocation = d;
	}

	// =====================================================================================
	public boolean isMinimized()
	{
		int min = getMinimumDividerLocation();
		// A location below the minimum counts as collapsed toward the left or top side.
		return (getDividerLocation() < min);
	}

	// =====================================================================================
	public boolean isMaximized()
	{
		int max = getMaximumDividerLocation();
		return (getDividerLocation() > max);
	}

	// =====================================================================================
	/**
	 * If the parameter is 0 or 1 then click on the minimize or maximize button
	 * of the split pane. Else scroll the slider to the given position.
	 *
	 * @param p relative divider location
	 */
	public void setDivLocWithMinMax(double p)
	{
		// Exact comparisons: only 0.0 and 1.0 use the one-touch buttons; 0.999 is set
		// proportionally.
		if (p == 0.0)
		{
			minimize();
		} else if (p == 1.0)
		{
			maximize();
		} else
		{
			setDividerLocation(p);
		}
	}

	// =====================================================================================
	/**
	 * Clicks one of the one-touch buttons of the divider.
	 *
	 * @param isMin true for the minimize button, false for the maximize button
	 */
	private void minMaximize(boolean isMin)
	{
		BasicSplitPaneUI spui = (BasicSplitPaneUI) getUI();
		BasicSplitPaneDivider divider = spui.getDivider();
		// 0 is minimize -- 1 is maximize
		final JButton button = (JButton) divider.getComponent(isMin ? 0 : 1);
		// The click is queued on the event thread instead of run inside the caller.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		});
	}
}
