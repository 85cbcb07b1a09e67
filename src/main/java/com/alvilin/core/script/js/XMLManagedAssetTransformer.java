/*
 * Builds a cached XSLT transformer from a stylesheet stream and resolves the stylesheet's href
 * references against managed assets. The resolver looks up each href by name as a JAR-type asset
 * in the stored versioning context. It then fetches the asset's data as a local file and serves it
 * as a stream source. Lookup failures and I/O errors surface as a TransformerException that names
 * the href.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.CachedTransformer;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.repositoryservices.ManagedAssetsClientAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class XMLManagedAssetTransformer extends CachedTransformer {

    /**
     * Versioning context that the resolver passes to every asset lookup and data fetch.
     */
    private VersioningContext context = null;

    public XMLManagedAssetTransformer(VersioningContext context, InputStream is) throws TransformerConfigurationException {
        super();
        this.context = context;
        init(is);
    }

    /**
     * Returns a fresh ManagedAssetURIResolver each time a resolver is requested.
     */
    protected URIResolver getNewUriResolver() {
        return new ManagedAssetURIResolver();
    }
   
    protected class ManagedAssetURIResolver extends DefaultTWResolver {
        protected ManagedAssetURIResolver() {
            super();
        }

        public Source resolve(String href, String base) throws TransformerException {
            InputStream is = null;
            try {
                // The href is matched as an asset name one level deep, restricted to JAR assets;
                // base plays no part in the lookup.
                Reference<POType.ManagedAsset> assetRef = ManagedAssetFactory.getInstance().findReferenceOneLevelDeep(context, ManagedAsset.AssetType.JAR, href, null);
                if(assetRef == null) {
                    // A missing asset is reported at this point, so an unknown name gives an error
                    // that includes its href.
                    throw new TransformerException("Couldn't find managed file with name '" + href + "'");
                }
                File data = ManagedAssetsClientAPI.getAssetData(assetRef, context, null);
                is = new FileInputStream(data);
                return new StreamSource(is);
            } catch(AlraNoException tex) {
                // Wraps asset-store failures together with the href, so the message shows which
                // reference could not be resolved.
                throw new TransformerException( "Caught exception trying to resolve href: " + href, tex);
            } catch(IOException ioe) {
                throw new TransformerException( "Caught exception trying to resolve href: " + href, ioe);
            }
        }
    }
}
