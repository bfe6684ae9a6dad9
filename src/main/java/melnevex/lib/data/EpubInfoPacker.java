/*
 * Ties an issue to its ePub metadata and a viewing flag, and finds the issue's folder on disk
 * along with its base and source subfolders, each worked out once and cached.
 */
package melnevex.lib.data;

import java.io.File;

import melnevex.lib.BookFileUtils;
import melnevex.lib.ui.content.model.Issue;

/**
 * This class use to manage metadata of an epub file in pack.
 *
 *
 */
public class EpubInfoPacker
{


    protected Issue _issueInfo;
    protected File _dir, _baseDir, _sourceDir;
    private EpubInfo _eInfo;
    private boolean _isSeeing;
    public EpubInfoPacker(Issue info){
        _issueInfo = info;
    }

    public boolean isSeeing(){
        return _isSeeing;
    }

    public void setSeeing(boolean val){
        _isSeeing = val;
    }

    public void setEpubInfo(EpubInfo eInfo){
        _eInfo = eInfo;
    }

    public EpubInfo getEpubInfo(){
        return _eInfo;
    }

    public Issue getMagazineIssueInfo(){
        return _issueInfo;
    }
    

    public File getDir(){
        if(_dir == null){
            // The issue folder comes from BookFileUtils on the first call and is reused after
            // that.
            _dir = BookFileUtils.getIssueFile(_issueInfo);
        }
        return _dir;
    }

    public File getBaseDir(){
        if(_baseDir == null){
            _baseDir = new File(getDir(), "base");
            // Created on first use; mkdir makes only this one level, and its result is not
            // checked.
            if(!_baseDir.exists())
                _baseDir.mkdir();
        }
        return _baseDir;
    }

    public File getSourceDir(){
        if(_sourceDir == null){
            _sourceDir = new File(getDir(), "source");
            // Same lazy creation as the base folder.
            if(!_sourceDir.exists())
                _sourceDir.mkdir();
        }
        return _sourceDir;
    }

}
