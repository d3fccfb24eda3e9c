/*
 * Declares no methods; CheckListAdapter implements it and passes itself to CheckListModel.
 */
package xyz.obmedor.checklist;

interface ModelListener {
}
