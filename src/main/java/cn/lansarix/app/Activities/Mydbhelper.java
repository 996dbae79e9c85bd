/*
 * Creates and upgrades the SQLite database mydb with five tables. onUpgrade stores the old and new
 * versions in instance fields and then calls onCreate, which reads them to decide how much to
 * build. A new database leaves both fields at zero and gets every table. A jump of more than one
 * version drops and recreates all five tables. A one-version step rebuilds only alexadata and
 * keeps the rows of the other four.
 */
package cn.lansarix.app.Activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Mydbhelper  extends SQLiteOpenHelper{
	static String dbname="mydb";
	/**
	 * Raising this by one, from an installed 6 to 7, runs onUpgrade(6, 7), which rebuilds only
	 * alexadata. A jump from 4 to 7 rebuilds every table and loses all their rows.
	 */
	private static int version=7;
    /**
     * Set only in onUpgrade. They stay 0 when the framework calls onCreate for a new database,
     * which selects the create-everything branch.
     */
    private int OldVersion;
    private int NewVersion;
	/**
	 * Seven numbered columns per engine default to the text 101, and seven date columns default to
	 * a dash. As text columns they compare as strings, so '9' sorts after '101'.
	 */
	static String dbtableSQL="CREATE TABLE mytable ( _id integer primary key not null,webname text not null,keyword text,rankgoogle text,rankbaidu text,rankbing text,google1 text " +
			" DEFAULT '101'" +
			"  , " +
			" google2 text " +
			" DEFAULT '101'" +
			" , " +
			" google3 text " +
			" DEFAULT '101'" +
			" , " +
			" google4 text " +
			"  DEFAULT '101'" +
			" , " +
			" google5 text " +
			" DEFAULT '101'" +
			"  , " +
			" google6 text " +
			" DEFAULT '101'" +
			"  , " +
			" google7 text " +
			"  DEFAULT '101'" +
			"  ," +
			"baidu1 text " +
			" DEFAULT '101'" +
			"  , " +
			" baidu2 text " +
			" DEFAULT '101'" +
			"  , " +
			" baidu3 text " +
			" DEFAULT '101'" +
			"  , " +
			" baidu4 text " +
			" DEFAULT '101'" +
			" , " +
			" baidu5 text " +
			"  DEFAULT '101'" +
			"  , " +
			" baidu6 text " +
			" DEFAULT '101'" +
			"  , " +
			"baidu7 text " +
			"  DEFAULT '101'" +
			" ,bing1 text " +
			" DEFAULT '101'" +
			"  , " +
			" bing2 text " +
			"  DEFAULT '101'" +
			"  , " +
			" bing3 text " +
			"  DEFAULT '101'" +
			"  , " +
			" bing4 text " +
			"  DEFAULT '101'" +
			"  , " +
			" bing5 text " +
			" DEFAULT '101'" +
			" , " +
			" bing6 text " +
			" DEFAULT '101'" +
			"  , " +
			" bing7 text " +
			" DEFAULT '101'" +
			" ," +
			" date1 text " +
			" DEFAULT '-'" +
			"  , " +
			" date2 text " +
			"  DEFAULT '-'" +
			"  , " +
			" date3 text " +
			"  DEFAULT '-'" +
			"  , " +
			" date4 text " +
			"  DEFAULT '-'" +
			"  , " +
			" date5 text " +
			" DEFAULT '-'" +
			" , " +
			" date6 text " +
			" DEFAULT '-'" +
			"  , " +
			" date7 text " +
			" DEFAULT '-'" +
			"  )";
    static String dbLoginSQL="CREATE TABLE loginuserdata ( "
            + "loginaccount text not null"
            + " )";

    /**
     * Each row refers to a keyword through a text keywordid, not a foreign key. The three URL
     * columns share the same default text.
     */
    static String KeywordChartURLSQL="CREATE TABLE url ( "
            + "urlid integer primary key not null"
            + " ,  "
            + "keywordid text " + " not null"
            + " ,  "
            + "googleurl text " + " DEFAULT 'rankapp.example'"
            + "  , "
            + "baiduurl text " + " DEFAULT 'rankapp.example'"
            + " , "
            + "bingurl text " + " DEFAULT 'rankapp.example'"
            + " ) ";

    static String pushSQL="CREATE TABLE keywordpushdata ( "
            + "pushday text " + " DEFAULT 'off'"
            + " , "
            + "pushhour text " + " DEFAULT '1'"
            + " , "
            + "pushminutes text " + " DEFAULT '0'"
            + ")";

    static String AlexaSQL="CREATE TABLE alexadata ( "
            + "alexavalue1 " + " text " + " DEFAULT '0'"
            + "   , "
            + "alexavalue2 " + " text " + " DEFAULT '0'"
            + "   , "
            + "alexavalue3 " + " text " + " DEFAULT '0'"
            + "   , "
            + "alexavalue4 " + " text " + " DEFAULT '0'"
            + "   , "
            + "alexavalue5 " + " text " + " DEFAULT '0'"
            + "   , "
            + "alexavalue6 " + " text " + " DEFAULT '0'"
            + "   , "
            + "alexavalue7 " + " text " + " DEFAULT '0'"
            + "   ,"
            + "date1 text " + " DEFAULT '-'" + "  , " + " date2 text "
            + "  DEFAULT '-'" + "  , " + " date3 text " + "  DEFAULT '-'"
            + "  , " + " date4 text " + "  DEFAULT '-'" + "  , "
            + " date5 text " + " DEFAULT '-'" + " , " + " date6 text "
            + " DEFAULT '-'" + "  , " + " date7 text " + " DEFAULT '-'"
            + ")";



	public Mydbhelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);	
	}
	public Mydbhelper(Context context){
		super(context, dbname, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Zero in either field means onCreate was not reached through onUpgrade, so the whole
		// schema is built.
		if ((OldVersion == 0)|| (NewVersion ==0)) {
			db.execSQL(dbtableSQL);
			db.execSQL(dbLoginSQL);
            db.execSQL(KeywordChartURLSQL);
			db.execSQL(pushSQL);
			db.execSQL(AlexaSQL);
		}else if(NewVersion-OldVersion>1){
			db.execSQL(dbtableSQL);
			db.execSQL(dbLoginSQL);
            db.execSQL(KeywordChartURLSQL);
			db.execSQL(pushSQL);
			db.execSQL(AlexaSQL);	
		} else {
			db.execSQL(AlexaSQL);
            
		}
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The versions are recorded before onCreate runs, because onCreate takes no version
		// arguments and decides from these fields.
		OldVersion = oldVersion;
		NewVersion = newVersion;
		if(NewVersion-OldVersion>1){
        db.execSQL("DROP TABLE IF EXISTS mytable");
        db.execSQL("DROP TABLE IF EXISTS loginuserdata");
            db.execSQL("DROP TABLE IF EXISTS url");
        db.execSQL("DROP TABLE IF EXISTS keywordpushdata");
			db.execSQL("DROP TABLE IF EXISTS alexadata");
		} else{
			db.execSQL("DROP TABLE IF EXISTS alexadata");
		}	
           onCreate(db);
        }

}
