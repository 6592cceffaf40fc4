/*
 * Keeps the sorted set of templates offered to the user: the built-in resource templates from
 * DEFAULT_TEMPLATES plus file templates saved in preferences. Construction loads the defaults and
 * then restores the saved entries from the first NUM_FILE_TEMPLATES slots. add, delete and
 * resetToDefaults each change the set and then rewrite the saved entries. Each entry is stored
 * under the key TemplateList followed by its slot number, as the template name, a % sign, then the
 * file path. Order follows Template.compareTo, so file templates come first.
 */
package com.ibm.java.diagnostics.visualizer.impl.templates;

import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

import java.io.File;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class TemplateList {

	// resource name, I18N name key, I18N description key, iconUrl
	public static final String[][] DEFAULT_TEMPLATES = {
		{"Memory", "TemplateList.heap.title", "TemplateList.heap.description", "platform:/plugin/org.eclipse.ui/icons/full/obj16/keygroups_obj.gif"},
		{"Performance", "TemplateList.pauses.title", "TemplateList.pauses.description", "platform:/plugin/org.eclipse.ui/icons/full/progress/waiting.gif"},
		{"Native Memory", "TemplateList.native.memory.title", "TemplateList.native.memory.description", "platform:/plugin/org.eclipse.ui/icons/full/obj16/keygroups_obj.gif"},
		{"Compaction Pauses", "TemplateList.compaction.pauses.title", "TemplateList.compaction.pauses.description", "platform:/plugin/org.eclipse.ui/icons/full/progress/waiting.gif"},
		{"Object Sizes", "TemplateList.object.sizes.title", "TemplateList.object.sizes.description", "platform:/plugin/org.eclipse.ui/icons/full/obj16/keygroups_obj.gif"},
		{"Fragmentation", "TemplateList.fragmentation.title", "TemplateList.fragmentation.description", "platform:/plugin/org.eclipse.ui/icons/full/obj16/keygroups_obj.gif"},
		{"Unpaused Time", "TemplateList.unpaused.time.title", "TemplateList.unpaused.time.description", "platform:/plugin/org.eclipse.ui/icons/full/progress/waiting.gif"},
		{"Generational Heap", "TemplateList.generational.heap.title", "TemplateList.generational.heap.description","platform:/plugin/org.eclipse.ui/icons/full/obj16/keygroups_obj.gif"},
		{"LOA and SOA Sizes", "TemplateList.loa.vs.soa.title", "TemplateList.loa.vs.soa.description","platform:/plugin/org.eclipse.ui/icons/full/obj16/keygroups_obj.gif"},
		{"NUMA", "TemplateList.numa.title", "TemplateList.numa.description","platform:/plugin/org.eclipse.ui/icons/full/obj16/keygroups_obj.gif"}
	};

	private static final String CLOSE_BRACE = "}";          //$NON-NLS-1$

	private static final String OPEN_BRACE = "{";           //$NON-NLS-1$

	private static final String COMMA = ", ";               //$NON-NLS-1$

	/**
	 * Separates the name from the path in a saved entry, as in heap%/t/heap.epf.
	 */
	private static final String TEMPLATE_NAME_SEPARATOR = "%";       //$NON-NLS-1$

	/**
	 * Ordered by Template.compareTo, and templates that compare equal are kept only once.
	 */
	private SortedSet<Template> set;
	
	private SmartPreferences preferences = TemplateListPreferenceInitalizer.getInstance().getPreferences();
	
	private static final String PREFERENCE_NAME = "TemplateList";       //$NON-NLS-1$
	
	/**
	 * Number of preference slots that are cleared on save and read on load.
	 */
	private static final int NUM_FILE_TEMPLATES = 20;
	
	public TemplateList() {
		this.set = getDefaultTemplates();
		addTemplatesFromPrefs();	
	}

	public void resetToDefaults() {
		this.set = getDefaultTemplates();
		saveTemplates();
	}
	
	/**
	 * Returns the first min(size, targetCount) templates in sorted order; with 12 templates and a
	 * targetCount of 5 it returns the first 5.
	 */
	public Template[] getTemplates(int targetCount) {
		
		Iterator<Template> it = set.iterator();
		int count = Math.min(set.size(),targetCount);
		Template[] templates = new Template[count];
		
		for(int i = 0;i<count;i++) {
			if (it.hasNext()) {
				templates[i]=it.next();
			} 
		}
		
		return templates;
	}
	
	public void add(FileTemplate template) {
		// The set is saved right away, so the preferences reflect the added template.
		set.add(template);
		saveTemplates();
	}

	public void delete(Template template) {
		// TreeSet removal uses compareTo, so any template of the same kind with the same name and
		// description is removed.
		set.remove(template);
		saveTemplates();
	}

	// should be called whenever the set changes; only file templates are stored
	private void saveTemplates() {
		
		// Every slot is cleared first so that entries from a larger earlier set are not left
		// behind; saving 2 templates after 5 resets slots 2 to 4.
		for(int i = 0;i<NUM_FILE_TEMPLATES;i++) {
			preferences.setToDefault(PREFERENCE_NAME +i);
		}
		
		Iterator<Template> it = set.iterator();
		Template t;
		String description;
		int i=0;
		
		while(it.hasNext()) {
			t=it.next();
			// The entry uses the template's name, not its description.
			description = t.getName();

			if (t instanceof FileTemplate) {
				// getFile returns null for a FileTemplate with no file, which makes the entry
				// name%null.
				description = description.concat(TEMPLATE_NAME_SEPARATOR + ((FileTemplate)t).getFile());
				preferences.setValue(PREFERENCE_NAME+i,description);
				// Only file templates advance i, so they fill slots 0, 1, 2 and so on in sorted
				// order; resource templates are rebuilt from DEFAULT_TEMPLATES instead of being
				// saved.
				i++;
			}
		}
	}
	
	private void addTemplatesFromPrefs() {
		
		// n.b. should only be called on construction
		for(int i=0;i<NUM_FILE_TEMPLATES;i++) {
			String name = preferences.getString(PREFERENCE_NAME+i);
			
			// Slots that are unset or were cleared are skipped here.
			if (!name.isEmpty()) {
				String [] parts = null;
				Template template = null;
				
				if (name.contains(TEMPLATE_NAME_SEPARATOR)) {
					// Entries without % are ignored; for heap%/t/heap.epf, parts[1] is
					// /t/heap.epf.
					parts = name.split(TEMPLATE_NAME_SEPARATOR);
					// The template's name comes from the file name with .epf removed, not from the
					// saved name part.
					template = new FileTemplate(new File(parts[1]));
					// The description becomes the whole saved entry, replacing the absolute path
					// that the constructor set.
					template.setDescription(name);
					// Every restored file template uses the icon of the first default template.
					template.setIconUrl(DEFAULT_TEMPLATES[0][3]);
					set.add(template);
				}
			}
		}
	}

	public Template[] getTemplates() {
		return getTemplates(set.size());
	}

	public boolean contains(Object o) {
		return set.contains(o);
	}

	public String toString() {
		
		StringBuffer buf = new StringBuffer();
		
		buf.append(OPEN_BRACE);
		
		if (set !=null) {
			Iterator<Template> it = set.iterator();
			while(it.hasNext()) {
				// Each template appears through its toString, giving text such as {Template: [a
				// (/t/a.epf)], ...}.
				buf.append(it.next());
				if (it.hasNext()) {
					buf.append(COMMA);
				}
			}
		}
		
		buf.append(CLOSE_BRACE);
		
		return buf.toString();
	}

	public static void initializeDefaults(SmartPreferences preferences) {
		
		// Resets the same slot range that saveTemplates clears.
		for(int i=0;i<NUM_FILE_TEMPLATES;i++) {
			preferences.setToDefault(PREFERENCE_NAME+i);
		}
	}
	
	private static TreeSet<Template> getDefaultTemplates() {
		
		TreeSet<Template> set =  new TreeSet<Template>();

		Template template;
		
		for(int i=0;i < DEFAULT_TEMPLATES.length; i++) {
			// The first column is the resource and the title key becomes the name, which
			// ResourceTemplate translates for display; description key and icon come from the
			// remaining columns.
			template = new ResourceTemplate(DEFAULT_TEMPLATES[i][1], DEFAULT_TEMPLATES[i][0]);
			template.setDescription(DEFAULT_TEMPLATES[i][2]);
			template.setIconUrl(DEFAULT_TEMPLATES[i][3]);
			set.add(template);
		}
		
		return set;
	}
}
