/*
 * Loads the ML models of a BigQuery dataset through the BigQuery client library instead of JDBC
 * and keeps them in the inherited object cache. getAllObjects builds a client for the dataset's
 * project with the data source's credentials. It passes that client to listModels, which pages
 * through the API and turns each Model into a BQMLModel. The list is then stored with setCache.
 * Later calls return the cached list, and so does any call whose monitor forces cache usage.
 */
package com.renritor.db.bigquery.model;

import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.paging.Page;
import com.google.cloud.bigquery.BigQuery;
import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.Model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;

/**
 * ML model cache implementation.
 */
public class BQMLModelCache extends BasicObjectCache<BQDataset, BQMLModel> {

    @Override
    public Collection<BQMLModel> getAllObjects(DBRProgressMonitor monitor, BQDataset dataset) throws DBException {
        // The API is only called when the cache is not yet filled and the caller does not insist
        // on cached data. In the other case the cached objects are returned, which may be empty if
        // nothing was loaded.
        if (!isFullyCached() && !monitor.isForceCacheUsage()) {
            BigQuery bigQuery;

            // The cast assumes the dataset belongs to a BQDataSourcePro; any other data source
            // class throws ClassCastException.
            BQDataSourcePro dsPro = (BQDataSourcePro) dataset.getDataSource();
            CredentialsProvider credentialsProvider = dsPro.getCredentialsProvider();
            try{
                // The project id is the name of the dataset's parent. A credential failure arrives
                // as IOException and is rethrown as DBException.
                bigQuery = BigQueryOptions.newBuilder()
                    .setProjectId(dataset.getParentObject().getName())
                    .setCredentials(credentialsProvider.getCredentials())
                    .setHeaderProvider(BQUtils.createBigQueryHeaderProvider())
                    .build().getService();
            } catch (IOException e) {
                throw new DBException("Error instantiating instance bigquery client",e);
            }

            // Filling the cache here is what makes the next call skip the API.
            List<BQMLModel> models = listModels(dataset, dataset.getName(), bigQuery);
            this.setCache(models);
            return models;
        } else {
            return this.getCachedObjects();
        }
    }

    private List<BQMLModel> listModels(DBSObject parent, String datasetName, BigQuery bigQuery) throws DBException {
        List<BQMLModel> models = new ArrayList<>();
        try {
            // pageSize(100) only sets how many models one request fetches. iterateAll then follows
            // the next pages, so a dataset with 250 models yields all 250.
            Page<Model> modelPage = bigQuery.listModels(datasetName, BigQuery.ModelListOption.pageSize(100));
            if (modelPage == null) {
                return models;
            }

            for (Model model : modelPage.iterateAll()) {
                // API times are epoch milliseconds. A missing time stays null rather than becoming
                // a Date at zero.
                Date created = model.getCreationTime()!=null?new Date(model.getCreationTime()):null;
                Date modified = model.getLastModifiedTime()!=null?new Date(model.getLastModifiedTime()):null;
                Date expires = model.getExpirationTime()!=null?new Date(model.getExpirationTime()):null;

                // Only the model part of the ModelId becomes the name; the dataset is carried by
                // parent.
                models.add(new BQMLModel(
                        parent,
                        model.getModelId().getModel(),
                        model.getDescription(),
                        model.getModelType(),
                        created,
                        modified,
                        expires,
                        model.getLocation()
                ));
            }
        } catch (Exception e) {
            // Any failure, including a runtime error while paging, becomes a DBException, and the
            // partly built list is discarded.
            throw new DBException("Failed to load ML models: " + e.getMessage(), e);
        }
        return models;
    }
}
