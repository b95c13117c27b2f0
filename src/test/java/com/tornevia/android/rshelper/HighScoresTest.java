/*
 * Drives highScoresActivity and PlayerLookup under Robolectric against the local server that
 * StandInTest starts. Each test types a name, presses a button and waits with Settle before
 * checking what the screens show or store. Expected values come from the same stubs/players.txt
 * line that the server builds its page from, so each check compares the screen with that line's
 * level/xp pairs.
 */
package com.tornevia.android.rshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

/** highScoresActivity's Load and Set as player, and PlayerLookup's Search. */
@RunWith(RobolectricTestRunner.class)
public class HighScoresTest extends StandInTest {

    /**
     * The labels that the 26 skill rows must show, in row order; row i is checked against the
     * line's i-th pair.
     */
    private static final String[] SKILLS = {"Attack", "Defence", "Strength", "Constitution", "Range",
            "Prayer", "Magic", "Cooking", "Woodcutting", "Fletching", "Fishing", "Firemaking", "Crafting",
            "Smithing", "Mining", "Herblore", "Agility", "Thieving", "Slayer", "Farming", "Runecrafting",
            "Hunting", "Construction", "Summoning", "Dungeoneer", "Divination"};

    // The player's level/xp pairs from the stand-in's data file.
    private static String[] Pairs(String player) throws Exception {
        // Matches a line by an exact, case-sensitive prefix and splits the rest on single spaces.
        // For example, a line "Ashvale 75/1210421 ..." gives pairs[0] = "75/1210421". A player
        // with no line fails the test.
        for (String line : Files.readAllLines(Paths.get("stubs", "players.txt"))) {
            if (line.startsWith(player + " ")) return line.substring(player.length() + 1).split(" ");
        }
        throw new AssertionError(player);
    }

    private static void AssertSkills(highScoresActivity screen, String player) throws Exception {
        assertEquals(player, Text(screen, R.id.textViewName));
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.skillContainer);
        String[] pairs = Pairs(player);
        assertEquals(26, rows.getChildCount());
        for (int i = 0; i < 26; i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            String[] levelXp = pairs[i].split("/");
            assertEquals(SKILLS[i], Text(row, R.id.textViewName));
            assertEquals(levelXp[0], Text(row, R.id.textViewLevel));
            // The file holds XP as plain digits, while the server's page prints it with thousands
            // separators (1210421 becomes 1,210,421), so this requires the screen to show the
            // digits without separators.
            assertEquals(levelXp[1], Text(row, R.id.textViewXp));
        }
    }

    @Test
    public void LoadShowsEachPlayersSkillsInOrderAndUnknownNameNotFound() throws Exception {
        highScoresActivity screen = Robolectric.buildActivity(highScoresActivity.class).setup().get();

        Enter(screen, R.id.editTextPlayerSearch, "Ashvale", R.id.btnLoadPage);
        // The start toast is looked for among all toasts shown, because after Settle the latest
        // one is already Done!.
        assertTrue(ShadowToast.showedToast("Getting Player data for\nAshvale"));
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        AssertSkills(screen, "Ashvale");

        Enter(screen, R.id.editTextPlayerSearch, "Brennick", R.id.btnLoadPage);
        // AssertSkills checks for 26 rows again here, so a second load must replace the first
        // player's rows rather than add to them.
        AssertSkills(screen, "Brennick");

        // The server answers an unknown name with a page that lacks the skill table, which must
        // give Not Found and still end with Done!.
        Enter(screen, R.id.editTextPlayerSearch, "Nobody", R.id.btnLoadPage);
        assertEquals("Not Found", Text(screen, R.id.textViewName));
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void PageArrivingWhileTheScreenIsAwayIsShownOnReturn() throws Exception {
        ActivityController<highScoresActivity> controller = Robolectric.buildActivity(highScoresActivity.class).setup();
        highScoresActivity screen = controller.get();
        ((TextView) screen.findViewById(R.id.editTextPlayerSearch)).setText("Ashvale");
        screen.findViewById(R.id.btnLoadPage).performClick();
        // The screen is stopped and its state saved before Settle lets the fetch finish, so the
        // result arrives while the screen is away.
        controller.pause().stop().saveInstanceState(new Bundle());
        Settle();
        controller.restart().resume();
        AssertSkills(screen, "Ashvale");
    }

    @Test
    public void SetAsPlayerLoadsThatPlayerWhenTheScreenOpensAgain() throws Exception {
        highScoresActivity screen = Robolectric.buildActivity(highScoresActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.editTextPlayerSearch)).setText("Brennick");
        screen.findViewById(R.id.btnSetAsPlayer).performClick();
        assertEquals("Brennick", screen.getSharedPreferences("MyStats", 0).getString("player", null));

        highScoresActivity again = Robolectric.buildActivity(highScoresActivity.class).setup().get();
        // The new screen loads the saved player in the background during setup, so Settle is
        // needed before the rows are there.
        Settle();
        AssertSkills(again, "Brennick");
    }

    @Test
    public void PlayerLookupKeepsAttackDefenceAndStrength() throws Exception {
        PlayerLookup screen = Robolectric.buildActivity(PlayerLookup.class).setup().get();
        Enter(screen, R.id.editTextPlayerSearch, "Ashvale", R.id.btnSearchPlayer);
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        String[] pairs = Pairs("Ashvale");
        SharedPreferences stats = screen.getSharedPreferences("MyStats", 0);
        String[] kept = {"Attack", "Defence", "Strength"};
        for (int i = 0; i < kept.length; i++) {
            String[] levelXp = pairs[i].split("/");
            // Each kept skill is stored as a string set of its level and XP; comparing as sets
            // ignores their order.
            assertEquals(new HashSet<>(Arrays.asList(levelXp)), stats.getStringSet(kept[i], null));
        }

        Enter(screen, R.id.editTextPlayerSearch, "Nobody", R.id.btnSearchPlayer);
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
    }
}
