/*
 * The start: does the launcher's part under Robolectric, the host here. It starts TDKClient with
 * the MAIN/LAUNCHER intent and a command line, resumes it and prints what the activity did.
 * Run it with the README's start command.
 */
import android.content.Intent;

import com.brirolix.tdk.TDKClient;
import com.tendcloud.tenddata.TalkingDataGA;
import com.testin.agent.TestinAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LaunchTDKClient {

	@Test
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("commandLine", System.getProperty("commandLine", "start"));
		TDKClient activity = Robolectric.buildActivity(TDKClient.class, intent).setup().get();

		System.out.println("TDKClient running: " + activity.getTitle() + ", resumed=" + (TalkingDataGA.resumed == activity));
		System.out.println("TalkingData: app id " + TalkingDataGA.appId + ", channel " + TalkingDataGA.channelId);
		System.out.println("Testin: started " + (TestinAgent.inited == activity));
		System.out.println("command line handed on, extras now " + activity.getIntent().getExtras());
		System.out.println("shortcut broadcast: " + Shadows.shadowOf(activity.getApplication()).getBroadcastIntents());
	}
}
