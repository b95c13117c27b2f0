/*
 * Fetches a player's hiscore compare page, pulls xp and level for twenty-six skills out of the
 * returned HTML, and lists each skill as a SkillFragment in the skill container. onCreate starts a
 * fetch for the name stored under "player" in the MyStats preferences, and each Load click starts
 * one for the search box text. The set-as-player button stores that text for later starts. Every
 * downloaded page goes through processFinish, which fills HighScoresMap by calling GetHighScores,
 * replaces the old rows with new fragments and sets the name label.
 */
package com.tornevia.android.rshelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Implements AsyncResponse so it can be set as a download task's delegate and be handed the
 * fetched page in processFinish.
 */
public class highScoresActivity extends FragmentActivity implements AsyncResponse{



	private TextView 	nameView;

	private Button pageLoader;
	private EditText playerSearch;

	private Button addPlayer;
	/**
	 * Stays true until the first result is labeled or a search is clicked. processFinish checks it
	 * to choose between the saved name and the search text for the label.
	 */
	private boolean first = true;

	/**
	 * These three strings only feed the name label and the saved state. A search clears them, a
	 * failed parse sets names to "Not Found", and the state methods write them back on recreation.
	 */
	String 		names = new String();
	String		levels = new String();
	String		xps = new String();

	/**
	 * Bundle keys for the three strings above.
	 */
	String 		STATE_NAMES = "com.tornevia.highscoresactivity.names";
	String 		STATE_LEVELS = "com.tornevia.highscoresactivity.levels";
	String 		STATE_XP = "com.tornevia.highscoresactivity.xp";
	/**
	 * Keys run from 1 to 26 in skill order. A TreeMap iterates by key, so processFinish adds rows
	 * from Attack (1) through Divination (26).
	 */
	Map<Integer, Skill> HighScoresMap = new TreeMap<>();
	/**
	 * Holds the URL of the most recent request, from either the saved player or a search.
	 */
	String url = new String();

	/**
	 * Stays empty unless MyStats already has a "player" entry when the activity is created.
	 */
	String defaultName = new String();

	// Set from onSaveInstanceState until the screen resumes. Fragments can't be committed in that
	// time, so a page that arrives then waits in pendingPage and is shown on resume.
	private boolean stateSaved = false;
	/**
	 * Holds only the latest page. A second page that arrives while state is saved replaces the
	 * first.
	 */
	private String pendingPage = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_high_scores);



		nameView = (TextView) findViewById(R.id.textViewName);

		pageLoader = (Button) findViewById(R.id.btnLoadPage);
		playerSearch = (EditText) findViewById(R.id.editTextPlayerSearch);

		if(savedInstanceState != null){
			names = savedInstanceState.getString(STATE_NAMES);
			levels = savedInstanceState.getString(STATE_LEVELS);
			xps = savedInstanceState.getString(STATE_XP);
		}

		nameView.setText(names);

		SharedPreferences MyStatsGet = getSharedPreferences("MyStats", MODE_PRIVATE);

		if (MyStatsGet.contains("player"))
		{
			defaultName = MyStatsGet.getString("player","");
			nameView.setText(defaultName);
			Toast.makeText(this,"Getting Player data for\n"+defaultName,Toast.LENGTH_SHORT).show();
			DownloadStringFromHtml pageStart = new DownloadStringFromHtml();

			url = "http://services.runescape.com/m=hiscore/compare?user1=" + defaultName;
			pageStart.delegate = this;
			pageStart.execute(url);
		}


		pageLoader.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {

				// Setting first to false here means the result is labeled with the search text.
				// This holds even if the saved player's download is still running when the click
				// happens.
				names = "";
				levels = "";
				xps = "";
				first = false;

				DownloadStringFromHtml page = new DownloadStringFromHtml();
				url = "http://services.runescape.com/m=hiscore/compare?user1=" + playerSearch.getText().toString();
				Toast.makeText(highScoresActivity.this,"Getting Player data for\n"+playerSearch.getText().toString(),Toast.LENGTH_SHORT).show();
				page.delegate = highScoresActivity.this;
				page.execute(url);

				}

			});


		addPlayer = (Button) findViewById(R.id.btnSetAsPlayer);
		addPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences MyStats = getSharedPreferences("MyStats", MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = MyStats.edit();
				// Only stores the name for the next onCreate and does not start a fetch. commit
				// writes the preference before returning.
				prefsEditor.putString("player",playerSearch.getText().toString());
				prefsEditor.commit();

			}
		});

		Globals globals = new Globals();

		// The ad view is only asked to load when adsOn is set on a new Globals instance.
		if(globals.adsOn) {
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	@Override
	public void processFinish(String output){
		// processFinish can be reached between onSaveInstanceState and onResumeFragments, so the
		// page is parked here and handed back through onResumeFragments.
		if (stateSaved) {
			pendingPage = output;
			return;
		}
		try {
			// Parsing runs before any fragment work. If it throws, the pop and the adds are
			// skipped, so the previous rows stay on screen and only the label changes to "Not
			// Found".
			GetHighScores(output);

			FragmentManager fManager = getSupportFragmentManager();
			// Each skill fragment is added with its own back stack entry. Popping everything
			// inclusively removes the previous result's fragments before the new set is added.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


			for (Map.Entry<Integer, Skill> entry : HighScoresMap.entrySet()) {
				// A transaction of its own keeps the rows in order: in a shared one the fragment
				// manager creates the last added fragment first, and its row comes first.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				SkillFragment s = new SkillFragment();

				s.SetName(entry.getValue().GetName());
				s.SetLevel(entry.getValue().GetLevel().toString());
				s.SetXp(entry.getValue().GetXp().toString());

				// The skill name is both the fragment tag and the back stack entry name, for
				// example "Attack". Because each row has its own back stack entry, a Back press
				// removes rows one at a time before it leaves the activity.
				ft.add(R.id.skillContainer,s,entry.getValue().GetName());
				ft.addToBackStack(entry.getValue().GetName());
				ft.commit();
			}

			// The saved player's result is labeled with the saved name, and a search's result
			// with the search box text.
			if (first){
				nameView.setText(defaultName);
				first = false;
			}
			else{

				nameView.setText(playerSearch.getText().toString());
			}
			// The fragments already hold copies of the strings, so the map can be cleared.
			// GetHighScores clears it again anyway.
			HighScoresMap.clear();
		}catch (Exception e){
			// Reached on any exception from parsing or fragment setup, such as a missing table, a
			// short page or an xp cell that is not a number.
			names = "Not Found";
			levels = "";
			xps = "";
			nameView.setText(names);
		}

		// Shown after both success and failure.
		Toast.makeText(this, "Done!", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		stateSaved = false;
		if (pendingPage != null) {
			// pendingPage is cleared before the call. stateSaved is already false at this point,
			// so processFinish shows the page instead of parking it again.
			String page = pendingPage;
			pendingPage = null;
			processFinish(page);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		names = savedInstanceState.getString(STATE_NAMES);
		// Only names and levels are read back here. onCreate has already read all three keys from
		// the same bundle.
		levels = savedInstanceState.getString(STATE_LEVELS);
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString(STATE_NAMES, names);
		savedInstanceState.putString(STATE_LEVELS, levels);
		savedInstanceState.putString(STATE_XP, xps);
		// The flag is set before the super call, and any later page is held until
		// onResumeFragments clears it.
		stateSaved = true;
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_high_scores, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);

	}


	// Parses the hiscore compare page: the table body is split into lines and
	// each skill takes five lines, with its xp and level read at fixed offsets.
	private void GetHighScores(String htmlPage){
		try {
			HighScoresMap.clear();
			String cutEnd = "</tbody>";
			String cutStart = "<tbody>\n";

			// Only the text before the first closing tbody is kept, and the body of the first
			// table is what follows its opening tag. If that tag with its newline is missing,
			// aroundStart[1] throws and the map stays empty.
			String[] aroundEnd = htmlPage.split(cutEnd);
			String[] aroundStart = aroundEnd[0].split(cutStart);
			// Each entry is one line of the first table body. The skill cells are found by
			// position in this array.
			String[] lines = aroundStart[1].split("\n");

			// Reading lines[7] throws if the body has fewer than eight lines. That exception
			// reaches the catch below before any skill is added.
			Log.d("GetHighScores", lines[7]);

			Skill attack = new Skill();
			attack.SetName("Attack");
			attack.SetXp(Integer.parseInt(GetXpFromLine(lines[7])));
			attack.SetLevel(Integer.parseInt(GetLevelFromLine(lines[8])));
			HighScoresMap.put(1, attack);

			Skill def = new Skill();
			def.SetName("Defence");
			def.SetXp(Integer.parseInt(GetXpFromLine(lines[12])));
			def.SetLevel(Integer.parseInt(GetLevelFromLine(lines[13])));
			HighScoresMap.put(2, def);

			Skill str = new Skill();
			str.SetName("Strength");
			str.SetXp(Integer.parseInt(GetXpFromLine(lines[17])));
			str.SetLevel(Integer.parseInt(GetLevelFromLine(lines[18])));
			HighScoresMap.put(3, str);

			Skill constit = new Skill();
			constit.SetName("Constitution");
			constit.SetXp(Integer.parseInt(GetXpFromLine(lines[22])));
			constit.SetLevel(Integer.parseInt(GetLevelFromLine(lines[23])));
			HighScoresMap.put(4, constit);

			Skill range = new Skill();
			range.SetName("Range");
			range.SetXp(Integer.parseInt(GetXpFromLine(lines[27])));
			range.SetLevel(Integer.parseInt(GetLevelFromLine(lines[28])));
			HighScoresMap.put(5, range);

			Skill pray = new Skill();
			pray.SetName("Prayer");
			pray.SetXp(Integer.parseInt(GetXpFromLine(lines[32])));
			pray.SetLevel(Integer.parseInt(GetLevelFromLine(lines[33])));
			HighScoresMap.put(6, pray);

			Skill mage = new Skill();
			mage.SetName("Magic");
			mage.SetXp(Integer.parseInt(GetXpFromLine(lines[37])));
			mage.SetLevel(Integer.parseInt(GetLevelFromLine(lines[38])));
			HighScoresMap.put(7, mage);

			Skill cook = new Skill();
			cook.SetName("Cooking");
			cook.SetXp(Integer.parseInt(GetXpFromLine(lines[42])));
			cook.SetLevel(Integer.parseInt(GetLevelFromLine(lines[43])));
			HighScoresMap.put(8, cook);

			Skill wc = new Skill();
			wc.SetName("Woodcutting");
			wc.SetXp(Integer.parseInt(GetXpFromLine(lines[47])));
			wc.SetLevel(Integer.parseInt(GetLevelFromLine(lines[48])));
			HighScoresMap.put(9, wc);

			Skill fletch = new Skill();
			fletch.SetName("Fletching");
			fletch.SetXp(Integer.parseInt(GetXpFromLine(lines[52])));
			fletch.SetLevel(Integer.parseInt(GetLevelFromLine(lines[53])));
			HighScoresMap.put(10, fletch);

			Skill fish = new Skill();
			fish.SetName("Fishing");
			fish.SetXp(Integer.parseInt(GetXpFromLine(lines[57])));
			fish.SetLevel(Integer.parseInt(GetLevelFromLine(lines[58])));
			HighScoresMap.put(11, fish);

			Skill fm = new Skill();
			fm.SetName("Firemaking");
			fm.SetXp(Integer.parseInt(GetXpFromLine(lines[62])));
			fm.SetLevel(Integer.parseInt(GetLevelFromLine(lines[63])));
			HighScoresMap.put(12, fm);

			Skill craft = new Skill();
			craft.SetName("Crafting");
			craft.SetXp(Integer.parseInt(GetXpFromLine(lines[67])));
			craft.SetLevel(Integer.parseInt(GetLevelFromLine(lines[68])));
			HighScoresMap.put(13, craft);

			Skill smith = new Skill();
			smith.SetName("Smithing");
			smith.SetXp(Integer.parseInt(GetXpFromLine(lines[72])));
			smith.SetLevel(Integer.parseInt(GetLevelFromLine(lines[73])));
			HighScoresMap.put(14, smith);

			Skill mine = new Skill();
			mine.SetName("Mining");
			mine.SetXp(Integer.parseInt(GetXpFromLine(lines[77])));
			mine.SetLevel(Integer.parseInt(GetLevelFromLine(lines[78])));
			HighScoresMap.put(15, mine);

			Skill herb = new Skill();
			herb.SetName("Herblore");
			herb.SetXp(Integer.parseInt(GetXpFromLine(lines[82])));
			herb.SetLevel(Integer.parseInt(GetLevelFromLine(lines[83])));
			HighScoresMap.put(16, herb);

			Skill agil = new Skill();
			agil.SetName("Agility");
			agil.SetXp(Integer.parseInt(GetXpFromLine(lines[87])));
			agil.SetLevel(Integer.parseInt(GetLevelFromLine(lines[88])));
			HighScoresMap.put(17, agil);

			Skill thiev = new Skill();
			thiev.SetName("Thieving");
			thiev.SetXp(Integer.parseInt(GetXpFromLine(lines[92])));
			thiev.SetLevel(Integer.parseInt(GetLevelFromLine(lines[93])));
			HighScoresMap.put(18, thiev);

			Skill slay = new Skill();
			slay.SetName("Slayer");
			slay.SetXp(Integer.parseInt(GetXpFromLine(lines[97])));
			slay.SetLevel(Integer.parseInt(GetLevelFromLine(lines[98])));
			HighScoresMap.put(19, slay);

			Skill farm = new Skill();
			farm.SetName("Farming");
			farm.SetXp(Integer.parseInt(GetXpFromLine(lines[102])));
			farm.SetLevel(Integer.parseInt(GetLevelFromLine(lines[103])));
			HighScoresMap.put(20, farm);

			Skill rune = new Skill();
			rune.SetName("Runecrafting");
			rune.SetXp(Integer.parseInt(GetXpFromLine(lines[107])));
			rune.SetLevel(Integer.parseInt(GetLevelFromLine(lines[108])));
			HighScoresMap.put(21, rune);

			Skill hunt = new Skill();
			hunt.SetName("Hunting");
			hunt.SetXp(Integer.parseInt(GetXpFromLine(lines[112])));
			hunt.SetLevel(Integer.parseInt(GetLevelFromLine(lines[113])));
			HighScoresMap.put(22, hunt);

			Skill con = new Skill();
			con.SetName("Construction");
			con.SetXp(Integer.parseInt(GetXpFromLine(lines[117])));
			con.SetLevel(Integer.parseInt(GetLevelFromLine(lines[118])));
			HighScoresMap.put(23, con);

			Skill summ = new Skill();
			summ.SetName("Summoning");
			summ.SetXp(Integer.parseInt(GetXpFromLine(lines[122])));
			summ.SetLevel(Integer.parseInt(GetLevelFromLine(lines[123])));
			HighScoresMap.put(24, summ);

			Skill dung = new Skill();
			dung.SetName("Dungeoneer");
			dung.SetXp(Integer.parseInt(GetXpFromLine(lines[127])));
			dung.SetLevel(Integer.parseInt(GetLevelFromLine(lines[128])));
			HighScoresMap.put(25, dung);

			Skill div = new Skill();
			div.SetName("Divination");
			div.SetXp(Integer.parseInt(GetXpFromLine(lines[132])));
			div.SetLevel(Integer.parseInt(GetLevelFromLine(lines[133])));
			HighScoresMap.put(26, div);
		}catch (Exception e){
			// Any failure leaves HighScoresMap holding only the skills parsed before the bad line,
			// because it was cleared at the start.
			Log.d("GetHighScores",e.toString());
			// Rethrown so that processFinish shows "Not Found".
			throw e;
		}
	}

	private String GetLevelFromLine(String line){
		// Takes the text after the third '>' up to the next '<'. For a line shaped like
		// <td><a><span>99</span>, splitting on '>' gives "<td", "<a", "<span", "99</span", and the
		// last becomes "99".
		return line.split(">")[3].split("<")[0];
	}

	// Reads the xp value from a table line and strips its thousands separators.
	private String GetXpFromLine(String line){
		// Takes the text after the second '>' up to the next '<'. For a line shaped like
		// <td><a>1,234,567</a>, that text is "1,234,567", and the loop joins the comma-separated
		// parts into "1234567" for Integer.parseInt. An empty cell yields "", which makes parseInt
		// throw.
		String temp = line.split(">")[2].split("<")[0];
		String[] numbers = temp.split(",");
		String result = "";
		for(int i = 0; i < numbers.length; i++){
			result += numbers[i];
		}
		return result;
	}
}
