package mc.bluewave.cmap.models.location;

import android.text.Html;

/**
 * One step of an itinerary: its HTML instruction, distance and duration texts.
 */
public class Segment {

	private String mInstruction;
	private String mDistance = "";
	private String mDuration = "";

	public Segment() {
	}

	public void setInstruction(String instruction) {
		mInstruction = instruction;
	}

	public void setDistance(String distance) {
		mDistance = distance;
	}

	public void setDuration(String duration) {
		mDuration = duration;
	}

	/**
	 * Row subtitle: distance and duration, e.g. "0.3 km - 1 min".
	 */
	public String getDescription() {
		return mDistance + " - " + mDuration;
	}

	/**
	 * Row title: the instruction as plain text (its HTML rendered away).
	 */
	@Override
	public String toString() {
		return mInstruction == null ? null : Html.fromHtml(mInstruction).toString().trim();
	}
}
