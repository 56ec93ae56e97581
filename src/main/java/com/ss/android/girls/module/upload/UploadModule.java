/*
 * Registers the upload service with a module registry; its one creator is keyed by
 * UploadService.class and builds a fresh UploadServiceImpl on every get call, ignoring any
 * arguments.
 */
package com.ss.android.girls.module.upload;

import com.bytedance.ies.sm.service.IModule;
import com.bytedance.ies.sm.service.creator.ICreator;
import com.ss.android.girls.mi.upload.UploadService;

import java.util.ArrayList;
import java.util.List;

public class UploadModule implements IModule {

    private List<ICreator<?>> mUploadServices = new ArrayList<>();

    @Override
    public List<ICreator<?>> getModuleServices() {
        // Each call appends another creator to the same field list, so a second call returns that
        // list holding two entries.
        mUploadServices.add(new ICreator<UploadService>() {
            @Override
            public UploadService get(Object... objects) {
                return new UploadServiceImpl();
            }

            @Override
            public Class<UploadService> getKey() {
                return UploadService.class;
            }
        });
        return mUploadServices;
    }
}
