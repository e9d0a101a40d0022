/*
 * Reads two bundled .xls spreadsheets with the jxl library and turns their rows into DateModel and
 * BreakOutModel objects for DateTable and BreakOutTable. saveDestinations parses a fixed block of
 * rows into a list and hands it to insertOrUpdate in one call. saveBreakOuts inserts each parsed
 * row as soon as it is read. Both row parsers map fixed column positions to model fields and trim
 * every cell.
 */
package com.dalbetix.calendar.database;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.dbydx.application.BaseApplication;
import com.dbydx.utils.DateTimeUtils;
import com.dalbetix.calendar.model.BreakOutModel;
import com.dalbetix.calendar.model.DateModel;

import java.io.InputStream;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Imports bundled spreadsheets into the date and break-out tables. Each import runs only when its
 * table is empty, and one at a time, so a second caller finds the rows of the first.
 */
public class ExcelReader {
	public static final String TAG = "ExcelReader";

	public static synchronized void saveDestinations(Activity pActivity){
		try {
			DateTable dateTable = new DateTable((BaseApplication) pActivity.getApplication()); 
			if(dateTable.getCount() == 0){
				AssetManager assetManager = pActivity.getAssets();
				InputStream inputStream = assetManager.open("excel/destinations.xls");
				Workbook workbook = Workbook.getWorkbook(inputStream);
				// The workbook has read the whole stream.
				inputStream.close();
				Sheet sheet = workbook.getSheet(0);
				ArrayList<DateModel> destiList = new ArrayList<DateModel>();
				// Reads rows 1 through 365 of the zero-based sheet, skipping the first row,
				// whatever the sheet's actual length. Every row is parsed before anything is
				// stored, so an exception on any row is logged and no destination is saved.
				int startRowSNo = 2;
				int endRowSNo = 1 + 365;
				for(int rowIndex = startRowSNo-1; rowIndex < endRowSNo; rowIndex++){
					destiList.add(getDateModelFromRow(sheet,rowIndex));
				}
				workbook.close();
				dateTable.insertOrUpdate(destiList );
			}
		} catch (Exception e) {
			Log.e(TAG, "saveDestinations()",e);
		}
	}
	
	private static DateModel getDateModelFromRow(Sheet sheet, int rowIndex) {

		String date = sheet.getCell(0,rowIndex).getContents();
		long dateMillis = DateTimeUtils.parseExtendedDate(date.trim());
		String imgUrl = sheet.getCell(1,rowIndex).getContents().trim();
		String description = sheet.getCell(2,rowIndex).getContents().trim();
		String destinationName = sheet.getCell(3,rowIndex).getContents().trim();
		String prefVisitTime = sheet.getCell(4,rowIndex).getContents().trim();
		String photoCredit = sheet.getCell(5,rowIndex).getContents().trim();
		String holidayType = sheet.getCell(6,rowIndex).getContents().trim();
		// Every imported day gets the data version "1.0". Columns 1 to 6 map in order to image
		// URL, description, destination name, preferred visit time, photo credit and holiday type.
		return new DateModel(dateMillis,"1.0", imgUrl , description , destinationName , prefVisitTime , photoCredit , holidayType );
	}

	public static synchronized void saveBreakOuts(Activity pActivity){
		try {
			BreakOutTable breakOutTable = new BreakOutTable((BaseApplication) pActivity.getApplication());
			if(breakOutTable.getCount() == 0){
					AssetManager assetManager = pActivity.getAssets();
					InputStream inputStream = assetManager.open("excel/breakouts.xls");
					Workbook workbook = Workbook.getWorkbook(inputStream);
					// The workbook has read the whole stream.
					inputStream.close();
					Sheet sheet = workbook.getSheet(0);
					int startRowSNo = 2;
					// Reads from row 1 up to the sheet's last row, so the first row is skipped and
					// the count follows the sheet. Each row is inserted as soon as it is parsed,
					// so an exception part way leaves earlier rows stored, and a later call then
					// sees a non-zero count and does not import again.
					int endRowSNo = sheet.getRows();
					for(int rowIndex = startRowSNo-1; rowIndex < endRowSNo; rowIndex++){
						breakOutTable.insertData(getBreakOutModelFromRow(sheet,rowIndex));
					}
					workbook.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "saveBreakOuts()",e);
		}
	}

	private static BreakOutModel getBreakOutModelFromRow(Sheet sheet,
			int rowIndex) {
		// Column 0 must hold an integer, and only 1 marks an event. Text that is not a number
		// throws and ends the whole import.
		boolean isEvent =  Integer.parseInt(sheet.getCell(0,rowIndex).getContents().trim()) == 1;
		int monthIndex = Integer.parseInt(sheet.getCell(1,rowIndex).getContents().trim());
		String title = sheet.getCell(2,rowIndex).getContents().trim();
		if(title.equals("na")){
			title = "";
		}
		long periodStart = 0;
		long periodEnd = 0;
		String periodStartStr = sheet.getCell(3,rowIndex).getContents().trim();
		String periodEndStr = sheet.getCell(4,rowIndex).getContents().trim();
		// Event rows take their period from the date text in columns 3 and 4. Other rows ignore
		// that text and span the month given by monthIndex, with index 11 rolling over to month 0
		// of the following year.
		if(isEvent){
			periodStart = DateTimeUtils.parseExtendedDate(periodStartStr);
			periodEnd = DateTimeUtils.parseExtendedDate(periodEndStr);
		}else{
			periodStart = DateTimeUtils.getMidNightMillis(2013, monthIndex, 1);
			if(monthIndex < 11){
				periodEnd = DateTimeUtils.getMidNightMillis(2013, monthIndex+1, 1);
			}else{
				periodEnd = DateTimeUtils.getMidNightMillis(2014, 0, 1);
			}
			// last day of the month
			periodEnd -= 86400000L; 
		}
		String eventName = sheet.getCell(5,rowIndex).getContents().trim();
		if(eventName.equals("na")){
			eventName = "";
		}
		
		String eventDate = sheet.getCell(6,rowIndex).getContents().trim();
		if(eventDate.equals("na")){
			eventDate = "";
		}
		
		// Unlike title, event name and event date, the deal URL keeps the text "na" as it is.
		String dealUrl = sheet.getCell(7,rowIndex).getContents().trim();
		return new BreakOutModel(isEvent, monthIndex, periodStart, periodEnd,
				eventName, eventDate, title, dealUrl);
	}
	
}
