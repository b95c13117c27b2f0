/*
 * Looks up a player's hiscore page and saves part of what it finds. A click builds a compare-page
 * query from the typed name and starts a DownloadStringFromHtml task with this activity as its
 * delegate. processFinish receives the page text and runs GetHighScores, then toasts "Done!", or
 * "Not Found" if parsing throws. GetHighScores picks skill rows by fixed line index. It saves the
 * first three skills as xp and level string sets in the private "MyStats" preferences and reads
 * the rest into local Skill objects. The two line helpers cut the text of one table cell out of a
 * single line.
 */
package com.tornevia.android.rshelper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

public class PlayerLookup extends ActionBarActivity implements AsyncResponse {

    private Button enter;
    /**
     * Read at every click, so the name sent is whatever the box holds at that moment.
     */
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_lookup);

        search = (EditText)findViewById(R.id.editTextPlayerSearch);
        enter = (Button)findViewById(R.id.btnSearchPlayer);

        // Fetches the typed player's page; processFinish hands it to GetHighScores.
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadStringFromHtml page = new DownloadStringFromHtml();
                // The task reports its text back through this delegate, which is how processFinish
                // on this activity gets called.
                page.delegate = PlayerLookup.this;
                // A new task is made on each click, and the typed text is appended to the query
                // exactly as entered.
                page.execute("http://services.runescape.com/m=hiscore/compare?user1=" + search.getText().toString());
            }
            }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player_lookup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed here with no action; every other item goes to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void processFinish(String output){
        // A page without the table (unknown or empty name) throws in GetHighScores.
        try {
            GetHighScores(output);
            Toast.makeText(this, "Done!", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(this, "Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    private String GetHighScores(String htmlPage){


        // temp and lines hold the same split; temp feeds only the text returned at the end.
        String[] temp = htmlPage.split("\n");
        String[] lines = htmlPage.split("\n");
        // The editor collects the puts below, and none of them is written until commit.
        SharedPreferences MyStats = getSharedPreferences("MyStats", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = MyStats.edit();

        // Attack is stat 0
        Set<String> attack = new HashSet<String>();
        // Each set holds two strings for one skill: its xp text and its level text.
        attack.add(GetXpFromLine(lines[264]));
        attack.add(GetLevelFromLine(lines[265]));

        prefsEditor.putStringSet("Attack", attack);
        // Defence is stat 1
        Set<String> defence = new HashSet<String>();
        defence.add(GetXpFromLine(lines[269]));
        defence.add(GetLevelFromLine(lines[270]));

        prefsEditor.putStringSet("Defence", defence);
        // Strength is stat 2
        Set<String> strength = new HashSet<String>();
        strength.add(GetXpFromLine(lines[274]));
        strength.add(GetLevelFromLine(lines[275]));

        prefsEditor.putStringSet("Strength", strength);
        // commit writes synchronously before the remaining rows are parsed, so Attack, Defence and
        // Strength stay saved even if a later row throws.
        prefsEditor.commit();
        // Constitution is stat 3
        Skill constitution = new Skill();
        constitution.SetName("Constitution");
        // Integer.parseInt needs the comma-free xp text; a value above 2,147,483,647 would throw
        // NumberFormatException.
        constitution.SetXp(Integer.parseInt(GetXpFromLine(lines[279])));
        constitution.SetLevel(Integer.parseInt(GetLevelFromLine(lines[280])));
        // Range is stat 4
        Skill range = new Skill();
        range.SetName("Range");
        range.SetXp(Integer.parseInt(GetXpFromLine(lines[284])));
        range.SetLevel(Integer.parseInt(GetLevelFromLine(lines[285])));
        // Prayer is stat 5
        Skill prayer = new Skill();
        prayer.SetName("Prayer");
        prayer.SetXp(Integer.parseInt(GetXpFromLine(lines[289])));
        prayer.SetLevel(Integer.parseInt(GetLevelFromLine(lines[290])));
        // Magic is stat 6
        Skill magic = new Skill();
        magic.SetName("Magic");
        magic.SetXp(Integer.parseInt(GetXpFromLine(lines[294])));
        magic.SetLevel(Integer.parseInt(GetLevelFromLine(lines[295])));
        // Cooking is stat 7
        Skill cooking = new Skill();
        cooking.SetName("Cooking");
        cooking.SetXp(Integer.parseInt(GetXpFromLine(lines[299])));
        cooking.SetLevel(Integer.parseInt(GetLevelFromLine(lines[300])));
        // Woodcutting is stat 8
        Skill woodcutting = new Skill();
        woodcutting.SetName("Woodcutting");
        woodcutting.SetXp(Integer.parseInt(GetXpFromLine(lines[304])));
        woodcutting.SetLevel(Integer.parseInt(GetLevelFromLine(lines[305])));
        // Fletching is stat 9
        Skill fletching = new Skill();
        fletching.SetName("Fletching");
        fletching.SetXp(Integer.parseInt(GetXpFromLine(lines[309])));
        fletching.SetLevel(Integer.parseInt(GetLevelFromLine(lines[310])));
        // Fishing is stat 10
        Skill fishing = new Skill();
        fishing.SetName("Fishing");
        fishing.SetXp(Integer.parseInt(GetXpFromLine(lines[314])));
        fishing.SetLevel(Integer.parseInt(GetLevelFromLine(lines[315])));
        // Firemaking is stat 11
        Skill firemaking = new Skill();
        firemaking.SetName("Firemaking");
        firemaking.SetXp(Integer.parseInt(GetXpFromLine(lines[319])));
        firemaking.SetLevel(Integer.parseInt(GetLevelFromLine(lines[320])));
        // Crafting is stat 12
        Skill crafting = new Skill();
        crafting.SetName("Crafting");
        crafting.SetXp(Integer.parseInt(GetXpFromLine(lines[324])));
        crafting.SetLevel(Integer.parseInt(GetLevelFromLine(lines[325])));
        // Smithing is stat 13
        Skill smithing = new Skill();
        smithing.SetName("Smithing");
        smithing.SetXp(Integer.parseInt(GetXpFromLine(lines[329])));
        smithing.SetLevel(Integer.parseInt(GetLevelFromLine(lines[330])));
        // Mining is stat 14
        Skill mining = new Skill();
        mining.SetName("Mining");
        mining.SetXp(Integer.parseInt(GetXpFromLine(lines[334])));
        mining.SetLevel(Integer.parseInt(GetLevelFromLine(lines[335])));
        // Herblore is stat 15
        Skill herblore = new Skill();
        herblore.SetName("Herblore");
        herblore.SetXp(Integer.parseInt(GetXpFromLine(lines[339])));
        herblore.SetLevel(Integer.parseInt(GetLevelFromLine(lines[340])));
        // Agility is stat 16
        Skill agility = new Skill();
        agility.SetName("Agility");
        agility.SetXp(Integer.parseInt(GetXpFromLine(lines[344])));
        agility.SetLevel(Integer.parseInt(GetLevelFromLine(lines[345])));
        // Thieving is stat 17
        Skill thieving = new Skill();
        thieving.SetName("Thieving");
        thieving.SetXp(Integer.parseInt(GetXpFromLine(lines[349])));
        thieving.SetLevel(Integer.parseInt(GetLevelFromLine(lines[350])));
        // Slayer is stat 18
        Skill slayer = new Skill();
        slayer.SetName("Slayer");
        slayer.SetXp(Integer.parseInt(GetXpFromLine(lines[354])));
        slayer.SetLevel(Integer.parseInt(GetLevelFromLine(lines[355])));
        // Farming is stat 19
        Skill farming = new Skill();
        farming.SetName("Farming");
        farming.SetXp(Integer.parseInt(GetXpFromLine(lines[359])));
        farming.SetLevel(Integer.parseInt(GetLevelFromLine(lines[360])));
        // Runecraft is stat 20
        Skill runecraft = new Skill();
        runecraft.SetName("Runecrafting");
        runecraft.SetXp(Integer.parseInt(GetXpFromLine(lines[364])));
        runecraft.SetLevel(Integer.parseInt(GetLevelFromLine(lines[365])));
        // Hunter is stat 21
        Skill hunter = new Skill();
        hunter.SetName("Hunting");
        hunter.SetXp(Integer.parseInt(GetXpFromLine(lines[369])));
        hunter.SetLevel(Integer.parseInt(GetLevelFromLine(lines[370])));
        // Construction is stat 22
        Skill construction = new Skill();
        construction.SetName("Construction");
        construction.SetXp(Integer.parseInt(GetXpFromLine(lines[374])));
        construction.SetLevel(Integer.parseInt(GetLevelFromLine(lines[375])));
        // Summoning is stat 23
        Skill summoning = new Skill();
        summoning.SetName("Summoning");
        summoning.SetXp(Integer.parseInt(GetXpFromLine(lines[379])));
        summoning.SetLevel(Integer.parseInt(GetLevelFromLine(lines[380])));
        // Dungeoneering is stat 24
        Skill dungeoneering = new Skill();
        dungeoneering.SetName("Dungeoneer");
        dungeoneering.SetXp(Integer.parseInt(GetXpFromLine(lines[384])));
        dungeoneering.SetLevel(Integer.parseInt(GetLevelFromLine(lines[385])));
        // Divination is stat 25
        Skill divination = new Skill();
        divination.SetName("Divination");
        divination.SetXp(Integer.parseInt(GetXpFromLine(lines[389])));
        divination.SetLevel(Integer.parseInt(GetLevelFromLine(lines[390])));

        String result = new String();

        for(int i = 0; i < temp.length; i++){

            result += i+10 + temp[i] + '\n';
        }

        return result;

    }

    /**
     * Takes the fourth piece of the line split on ">" and keeps what comes before its first "<". A
     * line with fewer than three ">" throws ArrayIndexOutOfBoundsException, and any commas stay in
     * the result.
     */
    private String GetLevelFromLine(String line) {
        // Pull out the "XYZ" from "<td class="right">XYZ</td>"
        return line.split(">")[3].split("<")[0];
    }

    private String GetXpFromLine(String line) {
        // Pull out the "XYZ" from "<td class="right">XYZ</td>" and drop the ","s
        String[] temp;
        String result = new String();

        // The third ">" piece is cut at its first "<" and then split on commas, so "13,034,431"
        // gives the parts 13, 034 and 431.
        temp = line.split(">")[2].split("<")[0].split(",");

        // Joining the parts drops the commas, so the example above becomes "13034431"; text with
        // no commas passes through unchanged.
        for(int i = 0; i < temp.length; i++)
        {
            result += temp[i];
        }
        return result;

    }

}
