/*
 * Fills in a missing original creation date on the target snapshot and on each dependency snapshot
 * of a package descriptor. The main package is upgraded first, then each toolkit reader it lists,
 * and the changed descriptor is written back through its reader.
 */
package com.alvilin.expimp.upgrade;

import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.TWXUpgradeContext;
import com.alvilin.expimp.TWXUpgradeTransformation;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.schema.alrano.x700.xpackage.ArrayOfPackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.schema.alrano.x700.xpackage.Snapshot;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * TWX upgrade routine for 7.0 Public Beta 2 to 7.0 Public Beta 2 Internal.
 */
public class V7PublicBeta2ToPublicBeta2Internal extends TWXUpgradeTransformation {

	/*
	 * (non-Javadoc)
	 * @see com.alvilin.expimp.TWXUpgradeTransformation#upgrade(com.alvilin.expimp.TWXUpgradeContext)
	 */
	@Override
	public void upgrade(TWXUpgradeContext upgradeContext) throws AlraNoException {
		ExportImportPackageReader reader = upgradeContext.getArchive().createReader();
		try {
			upgradeReader(reader);
			// Toolkit readers are fetched only after the main package has been upgraded.
			List<ExportImportPackageReader> toolkits = reader.getAllToolkitReaders();
			try {
				for (ExportImportPackageReader toolkit : toolkits) {
					upgradeReader(toolkit);
				}
			}
			finally {
				// Every toolkit reader is closed even if upgrading one of them threw, before the
				// main reader closes.
				for (ExportImportPackageReader toolkit : toolkits) {
					toolkit.close();
				}
			}
		}
		finally {
			reader.close();
		}
	}	
	
	/**
	 * Perform upgrade steps for a single package/toolkit.
	 */
	private void upgradeReader(ExportImportPackageReader reader) throws AlraNoException {
		upgradeDescriptors(reader);
	}

	private void upgradeDescriptors(ExportImportPackageReader reader) throws AlraNoException {
		PackageDescriptor descriptor = reader.getDescriptor();

		Snapshot snap = descriptor.getTarget().getSnapshot();
		upgradeSnapshot(snap);
		
		ArrayOfPackageDependency dependencies = descriptor.getDependencies();
		// A descriptor with no dependency array, or an empty one, only gets its target snapshot
		// upgraded.
		if (dependencies != null && dependencies.sizeOfDependencyArray() > 0) {
			for (PackageDependency dependency : dependencies.getDependencyList()) {
				upgradeSnapshot(dependency.getSnapshot());
			}
		}

		reader.replaceDescriptor(descriptor);
	}
	
	private void upgradeSnapshot(Snapshot snap) {
		// Existing dates are kept, so running this twice changes nothing.
		if (snap.getOriginalCreationDate() == null) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// 60000 ms is one minute past the epoch in GMT.
			cal.setTimeInMillis(60000);
			snap.setOriginalCreationDate(cal);
		}
	}
}
