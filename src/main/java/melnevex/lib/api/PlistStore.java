/*
 * Keeps the plist file for one issue on disk and its parsed form in memory. getPlistFile builds,
 * creating folders as needed, the path app dir, subfolder, magazine or books, issue code, and
 * names the file inside it; loadPlist reads and parses that file into the PListInfo held by the
 * store, and savePlist writes raw bytes to the same path. newLoader wraps the store in a
 * PListRequest for asynchronous loading.
 */
package melnevex.lib.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.PListInfo;
import melnevex.lib.ui.content.model.Issue;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;

import org.xml.sax.SAXException;

public class PlistStore{
	/**
	 * Last loaded or set plist; loadPlist returns it unchanged when the file is missing or reading
	 * fails.
	 */
	private PListInfo plistInfo;
	private Issue issue;
	/**
	 * Type 0 or 2 stores under magazine, every other value under books.
	 */
	private int type;
	private String folderName;
	
	public Issue getIssue(){
		return issue;
	}
	
	public int getType(){
		return type;
	}
	
	public void setPlistInfo(PListInfo info){
		this.plistInfo = info;
	}
	
	public PListInfo getPlistInfo(){
		return plistInfo;
	}
	
 	public PlistStore(Issue issue, int type, String subFolder){
		this.issue = issue;
		this.type = type;	
		this.folderName = subFolder;
	}
	
	public PListInfo loadPlist(){
		File plistFile = getPlistFile();
		if(plistFile.exists()){
			try {
				FileInputStream fis = new FileInputStream(plistFile);
				plistInfo = parsePlist(fis);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}catch( Exception e){
				e.printStackTrace();
			}
		}
		
		
		return plistInfo;
	}
	
	public AsyncRequest<PListInfo> newLoader(){
		return new PListRequest(this);
	}
	
	/**
	 * Returns true only when the whole buffer was written and the stream closed; any failure is
	 * logged and gives false. An existing file is overwritten.
	 */
	public boolean savePlist(byte[] buffer){
		try {
			FileOutputStream fos = new FileOutputStream(getPlistFile());
			try {
				fos.write(buffer);
				fos.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}catch( Exception e){
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected File getPlistFile() {
		File rootDir = new File(StorageConfig.getAppDir(), this.folderName);
		// mkdir creates one level at a time, so each folder is made in turn from the top down
		// before the file path is returned.
		if (!rootDir.exists()) {
			rootDir.mkdir();
		}
		
		File folderFile = null;
		if (type == 0 || type == 2) {
			folderFile = new File(rootDir, "magazine");
		} else {
			folderFile = new File(rootDir, "books");
		}
		
		if (!folderFile.exists()) {
			folderFile.mkdir();
		}
		
		// Each issue code gets its own folder, so issues with different codes never share a
		// plist.ob.
		File issuefile = new File(folderFile, issue.getIssueCode());
		
		if (!issuefile.exists()) {
			issuefile.mkdir();
		}
		return new File(issuefile, "plist.ob");
	}
	
	private PListInfo parsePlist(InputStream data) throws IOException{
		PListXMLParser xmlParse = new PListXMLParser();
		xmlParse.initParser();
		PListXMLHandler  handlers = new PListXMLHandler();
		xmlParse.setHandler(handlers);
		// Since errors are swallowed, whatever the handler built before an error is still used
		// below.
		try {
			xmlParse.parse(data);
		} catch (SAXException e) {
			// parse errors are ignored
		}catch (IllegalStateException e) {
			// parse errors are ignored
		}
		
		// The root element must be a Dict; any other root makes the cast throw, which loadPlist
		// catches and logs.
		Dict airDictionary = (Dict) handlers.getPlist().getRootElement();
		return new PListInfo(airDictionary);
	}
	
}
