package fr.ixvetec.desktop;

import javax.swing.SwingWorker;

/**
 * Marks the backup as running in the view, waits one second, then restores the normal state.
 */
final class BackupTask extends SwingWorker<Void, Void>
{
   private final DesktopView _desktopView;
   private Thread _currentThread = null;

   /**
    * Creates a backup task bound to the given desktop view.
    */
   BackupTask(final DesktopView desktopView)
   {
      super();
      this._desktopView = desktopView;
   }

   /**
    * Task execution
    */
   @Override
   protected Void doInBackground() throws Exception
   {
      // Remembered so that stop can interrupt the thread running this task.
      this._currentThread = Thread.currentThread();

      // Show the backup as running
      this._desktopView.setBackupStateToRunning();

      Thread.sleep(1000);

      // At the end of the process of the task

      // Restore the backup state to normal
      this._desktopView.setBackupStateToNormal();

      // Thread exit
      this.stop();

      // This SwingWorker therefore has no return value
      return null;
   }

   /**
    * Interrupts the thread that ran this task, if any.
    */
   private void stop()
   {
      // Stays null only if doInBackground never ran.
      if (this._currentThread != null)
      {
         this._currentThread.interrupt();
      }
   }
}
