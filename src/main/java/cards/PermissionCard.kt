package cards

import app.permission2.PermissionItem
import app.permission2.PermissionItemWrapper
import compose.Composer
import vector.ImageVector

/** One permission row (PermissionItem), recorded with PermissionItemWrapper as its restart entry. */
fun PermissionCard(icon: ImageVector, name: String, description: String, granted: Boolean, onClick: () -> Any?, composer: Composer, changed: Int) {
    composer.startRestartGroup(-1413580153)
    PermissionItem(granted, icon, onClick, name, description).invoke(composer, changed)
    composer.endRestartGroup(PermissionItemWrapper(icon, name, description, granted, onClick, changed))
}
