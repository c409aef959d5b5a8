package com.mitavik.mobile.lingvo.shop.installer;

import android.os.Bundle;

import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.shop.model.ServerUriUtils;
import com.mitavik.mobile.lingvo.utils.PathUtils;

/**
 * One file to download: id, owning package, source URL, temp file, target directory and content
 * type. The fields are final, and the item moves between threads as a Bundle.
 */
public class InstallQueueItem
{
	public enum Type
	{
		DICTIONARY, MORPHOLOGY, SOUND
	}

	public static InstallQueueItem makeDictionary( final String dictionaryId,
			final String packageId )
	{
		return new InstallQueueItem( dictionaryId, packageId,
				ServerUriUtils.getDictionaryUri( dictionaryId ).toString(),
				PathUtils.getTempFileName( dictionaryId ),
				PathUtils.DICTIONARIES_DIR, Type.DICTIONARY );
	}

	public static InstallQueueItem makeMorphology( final LANGID languageId,
			final String packageId )
	{
		// The numeric language id, as text, is both the item id and the basis for its URL and temp
		// file name.
		String id = Integer.toString( languageId.Id );
		return new InstallQueueItem( id, packageId,
				ServerUriUtils.getMorphologyUri( id ).toString(),
				PathUtils.getTempFileName( id ), PathUtils.MORPHOLOGY_DIR,
				Type.MORPHOLOGY );
	}

	public static InstallQueueItem makeSound( final String packageId )
	{
		// A sound item uses the package id as its own id.
		return new InstallQueueItem( packageId, packageId,
				ServerUriUtils.getSoundUri( packageId ).toString(),
				PathUtils.getTempFileName( packageId ), PathUtils.SOUND_DIR,
				Type.SOUND );
	}

	/**
	 * The keys must match toBundle. A missing key leaves that field null.
	 */
	public static InstallQueueItem fromBundle( final Bundle bundle )
	{
		return new InstallQueueItem( bundle.getString( "id" ),
				bundle.getString( "package_id" ), bundle.getString( "url" ),
				bundle.getString( "temp_file" ),
				bundle.getString( "directory" ),
				( Type )bundle.getSerializable( "type" ) );
	}

	private final String _url;
	private final String _tempFileName;
	private final String _directory;
	private final String _id;
	private final String _packageId;
	private final Type _type;

	InstallQueueItem( final String id, final String packageId,
			final String url, final String tempFileName,
			final String directory, final Type type )
	{
		super();
		_id = id;
		_packageId = packageId;
		_url = url;
		_tempFileName = tempFileName;
		_directory = directory;
		_type = type;
	}

	/**
	 * This is the form passed in Handler messages. fromBundle rebuilds an equal item from it.
	 */
	public Bundle toBundle()
	{
		final Bundle bundle = new Bundle();
		bundle.putString( "id", _id );
		bundle.putString( "package_id", _packageId );
		bundle.putString( "url", _url );
		bundle.putString( "temp_file", _tempFileName );
		bundle.putString( "directory", _directory );
		bundle.putSerializable( "type", _type );
		return bundle;
	}

	public String getId()
	{
		return _id;
	}

	public String getUrl()
	{
		return _url;
	}

	public String getTempFileName()
	{
		return _tempFileName;
	}

	public String getDirectory()
	{
		return _directory;
	}

	public String getPackageId()
	{
		return _packageId;
	}

	public Type getType()
	{
		return _type;
	}
}
