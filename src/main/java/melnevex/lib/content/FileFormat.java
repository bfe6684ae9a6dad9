/*
 * Lists the file formats an item can have, each pairing a display label, used by toString, with an
 * integer code.
 */
package melnevex.lib.content;

public enum FileFormat {
	
	PDF("PDF", 0),
	Epub("ePub", 1),
	Audio("Audio", 3),
	GREELANE("Mobile Friendly", 2),
	NONE("NONE", -404)
	;
	
	private String label;
	private int code;
	
	FileFormat(String label, int code){
		this.label = label;
		this.code = code;
	}
	
	@Override
	public String toString(){
		return label;
		
	}
	
	public int getCode(){
		return code;
		
	}
	
	/**
	 * Checks codes in order, so 2 gives GREELANE and any unlisted code, such as 5, gives NONE.
	 */
	public static FileFormat fromCode(int _code){
	
		if (_code == PDF.code){
			return PDF;
		} else if (_code == Epub.code){
			return Epub;
		} else if (_code == Audio.code){
			return Audio;
		} else if (_code == GREELANE.code) {
			return GREELANE;
		} else {
			return NONE;
		}
	
	}
}
