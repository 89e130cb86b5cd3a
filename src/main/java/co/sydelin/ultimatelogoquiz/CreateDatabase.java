package co.sydelin.ultimatelogoquiz;

import android.os.AsyncTask;

/**
 * Builds and fills the database off the UI thread. The result goes to whichever activity is
 * attached when the task finishes, so a recreated activity still hears about it.
 */
public class CreateDatabase extends AsyncTask<Void, Void, Void>{
	
	private DBAdapter db;
	public boolean installed;
	private boolean completed;
	
	private UltimateLogoQuiz activity;
	
	public CreateDatabase(UltimateLogoQuiz activity){
		this.activity = activity;
		db= new DBAdapter(activity);
	}
	
	@Override
    protected void onPreExecute() {
        activity.showPreparingDialog();
    }

	@Override
	protected Void doInBackground(Void... params) {
		 db = new DBAdapter(activity);
		//Create and fill the database
		installed = db.createDatabase();
		
		return null;
	}
	
	
	@Override
	protected void onPostExecute(Void result) {
		//Flag the task as completed.
		completed = true;
        // tell the Main Acitivty we're done
        notifyActivityTaskCompleted();
	}	
		
	//Reattaches a recreated activity; notifies it right away if the task already finished.
    public void setActivity(UltimateLogoQuiz activity) {
        this.activity = activity;
        if (completed) {
            notifyActivityTaskCompleted();
        }
    }
    
    private void notifyActivityTaskCompleted() {
        // The reference can be null between activity instances. In that case setActivity delivers
        // the completion once a new activity attaches.
        if (null != activity) {
            //Set the install flag in the Main Activity so it can set the appropiate buttons.
            activity.installed = installed;
            activity.onTaskCompleted();
        }
    }
    
}
