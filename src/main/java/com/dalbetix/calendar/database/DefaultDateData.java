/*
 * Holds a fixed set of sixteen DateModel entries as built-in day content, with two ways to use
 * them. populateDefaultDateData writes the entries into DateTable through insertOrUpdate, but only
 * when the table reports a count of zero, so this path never overwrites existing content.
 * getAvailableDateMillis maps any moment, by its day of month, onto the dateMillis of one of the
 * sixteen entries, so every day of a month resolves to a default day.
 */
package com.dalbetix.calendar.database;

import android.app.Activity;

import com.dbydx.application.BaseApplication;
import com.dalbetix.calendar.model.DateModel;

import java.util.ArrayList;
import java.util.Calendar;

public class DefaultDateData {
	/**
	 * Order matters: getAvailableDateMillis indexes this array by day of month modulo 16, so it
	 * needs at least sixteen entries. Each entry passes, in order, dateMillis, data version, image
	 * file name, description, destination name, preferred visit time, photo credit and holiday
	 * type. This is the same order ExcelReader uses when it builds models from spreadsheet rows.
	 */
	public static final DateModel DATE_DATA[] = 
			new DateModel[]{
		new DateModel(1356978600000L, "1.0", "01-01-2013.jpg", "Pure air supply! Cape Grim has the Cleanest Air on earth so much so that the rain here is purer than any spring water.", "Tasmania", "October to April", "NadiaF/ Shutterstock", "OBT"),
		new DateModel(1357065000000L, "1.0", "02-01-2013.jpg", "Buy one, buy all! The island of Langkawi is duty-free if you stay here for 72 hours or more.", "Langkawi", "All year round", "Boravel/ Wikimedia Commons", "OBT"),
		new DateModel(1357151400000L, "1.0", "03-01-2013.jpg", "Don?t miss buying a jar or two of the tantalising bamboo shoot pickle (a rare variety) for your home.", "North-East India", "November to April", "quietpeak/ Shutterstock", "DOM"),
		new DateModel(1357237800000L, "1.0", "04-01-2013.jpg", "Did you know that one part of the Gurudongmar Lake never freezes even during extreme winters?", "Sikkim", "October to December and March to May", "Arunesh/Wikimedia Commons", "DOM"),
		new DateModel(1357324200000L, "1.0", "05-01-2013.jpg", "Did you know that even a cannon ball couldn?t shake the second largest continuous wall (36 km) in the world at the Kumbhalgarh Fort?", "Udaipur", "October to March", "Tarun 7781/ Wikimedia Commons", "DOM"),
		new DateModel(1357410600000L, "1.0", "06-01-2013.jpg", "Carry Dollars not Indian Rupees! It?s hard to get a 500 or 1000 Indian Rupees banknote exchanged here.", "Nepal", "September to December and February to April", "BlueRidgeimages / Shutterstock", "OBT"),
		new DateModel(1357497000000L, "1.0", "07-01-2013.jpg", "Believe it or not but Talakad houses beautiful temples that were once buried under sand and have been excavated", "Karnataka", "November to March", "Mvenkatram/Wikimedia Commons", "DOM"),
		new DateModel(1357583400000L, "1.0", "08-01-2013.jpg", "Get an adrenaline rush as you row a coracle till the edge of the waterfall at the Hogenakkal Falls near Hosur.", "Tamil Nadu", "October to March", "Padalvani/Wikimedia Commons", "DOM"),
		new DateModel(1357669800000L, "1.0", "09-01-2013.jpg", "Did you know the Mata Karni Temple in Deshnok, Rajasthan houses thousands of rats believed to be the reincarnation of the goddess' clansmen!", "Bikaner", "October to March", "Omar Delacroix/Wikiemdia Commons", "DOM"),
		new DateModel(1357756200000L, "1.0", "10-01-2013.jpg", "Keep your passport handy to waive off the Japanese consumption tax from the final bill at Yodobashi, the largest electronics store in Tokyo.", "Tokyo", "September to November", "Toma/Wikiemdia Commons", "OBT"),
		new DateModel(1357842600000L, "1.0", "11-01-2013.jpg", "Is that a caf\u201a or a laboratory? Head to Bubbleology, a lab-like cafe where the staff wears lab coats and customises your tea.", "London", "All year round", "piet vandermolen", "OBT"),
		new DateModel(1357929000000L, "1.0", "12-01-2013.jpg", "When did the Colosseum shrink? The Tobu World Park in Nikko features 1/25 sized miniatures of world?s historic buildings.", "Japan", "September to November", "Wikimedia Commons", "OBT"),
		new DateModel(1358015400000L, "1.0", "13-01-2013.jpg", "Birds turn cleaners at the Khecheopalri Lake! As the legend goes, if a leaf falls into the water a bird flies to pick it up.", "Sikkim", "October to December and March to May", "Rohan Mehra", "DOM"),
		new DateModel(1358101800000L, "1.0", "14-01-2013.jpg", "Visit Shilparamam to meet and get clicked with Mr Venkatesh, the Tallest Man in the country with a height of 7 feet 8 inches!", "Hyderabad", "October to February", "QZT512", "DOM"),
		new DateModel(1358188200000L, "1.0", "15-01-2013.jpg", "What a plan! All lakes in Udaipur, the Venice of the East, are man-made and inter-connected to avoid flooding of water into the roads?", "Udaipur", "October to March", "Helena Voss/ Shutterstock", "DOM"),
		new DateModel(1358274600000L, "1.0", "16-01-2013.jpg", "The hot spring at Manikaran Gurudwara is very impressive because of its mystic and medicinal properties. The water of this hot spring is hot enough that; it can be used to boil rice.", "Manikaran, Kullu", "April to October", "Olena Markiv / Shutterstock", "DOM")
		};

	public static void populateDefaultDateData(Activity activity) {
		DateTable dateTable = new DateTable((BaseApplication) activity.getApplication());
		// A count of zero sends insertOrUpdate down its lookup path, where each entry is checked
		// with isDateExists before it is inserted. Any other count skips the import entirely.
		if(dateTable.getCount() == 0){
			// Copies the array into a list because insertOrUpdate takes an ArrayList.
			ArrayList<DateModel> dateDataList = new ArrayList<DateModel>();
			for (DateModel dateModel : DATE_DATA) {
				dateDataList.add(dateModel);
			}
			dateTable.insertOrUpdate(dateDataList );
		}
	}
	
	/**
	 * DAY_OF_MONTH runs from 1 to 31, so the index stays within 0 to 15: day 20 gives 4 and the
	 * fifth entry, day 31 gives 15 and the last, and only day 16 gives 0, the first. The calendar
	 * uses the default time zone, so the same millisecond value can map to different entries in
	 * different zones.
	 */
	public static long getAvailableDateMillis(long pRequiredDateMillis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(pRequiredDateMillis);
		int availableDateIndex = calendar.get(Calendar.DAY_OF_MONTH)%16;
		return DATE_DATA[availableDateIndex].getDateMillis();
	}

}
