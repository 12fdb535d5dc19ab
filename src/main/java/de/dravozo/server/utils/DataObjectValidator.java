package de.dravozo.server.utils;

import de.dravozo.AbstractInterface;
import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.DataObjectList;
import de.dravozo.FunctionInterface;
import de.dravozo.TypeInterface;
import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.Absolute;
import de.dravozo.types.Alternative;
import de.dravozo.types.DravozoType;
import de.dravozo.types.ListEntity;
import de.dravozo.types.ObjectEntity;
import de.dravozo.types.Relative;
import de.dravozo.types.Text;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Validates EXTLAP data objects against an EXTLAP interface definition.
 *
 * This class takes an DRAVOZO interface definition and validates EXTLAP
 * data objects against this definition.
 * 
 */
public class DataObjectValidator
{

	/**
	 * Used only as a marker that the constructor has run and regEx has been looked up.
	 */
	private static volatile DataObjectValidator instance = null;
	private static RegEx regEx = null;

	private DataObjectValidator() 
	{
		try
		{
			// Loaded by name; if it cannot be loaded regEx stays null and every regex check
			// passes.
			Class classReference = Class.forName("de.dravozo.server.utils.impl.RegExJSE14");
			regEx = (RegEx)classReference.newInstance();
		}
		catch (Error e) { System.err.print("No Java 1.4 detected - disabling regex check support for the server"); }
		catch (Exception e) { System.err.print("No Java 1.4 detected - disabling regex check support for the server"); }
	}

	/**
	 * On first use the lookup is done lazily; without an engine it always returns true.
	 */
	private static boolean match(String regex, String input)
	{
		if (instance == null) { instance = new DataObjectValidator(); }
		if (regEx == null) { return true; }
		return regEx.match(regex,input);
	}
	
	/**
	 * Validates a given DRAVOZO data object against an DRAVOZO interface definition.
	 * 
	 * 
	 * @param obj The data object to be validated.
	 * @param interfaces The interface definition to verify against.
	 * @throws IllegalArgumentException If the given data object does not validate correctly against the given interface.
	 */
	public static void validateDataObject(DataObject obj,Hashtable interfaces) throws IllegalArgumentException 
	{
		// Top-level objects are checked against their own url; nested ones are checked against the
		// member's type reference.
		validateAgainstUrl(obj, interfaces, obj.getUrl());
	}
	
	private static void validateAgainstUrl(DataObject obj, Hashtable interfaces, String url) throws IllegalArgumentException 
	{
		// check if the url of the data object exists as a type interface (type 1 or 2)
		AbstractInterface iface = (AbstractInterface)interfaces.get(url);
		// Only type interfaces of kind 1 or 2 are accepted; for a function url,
		// validateFunctionObject is used instead.
		if (iface == null ||
		   (iface.getInterfaceType() != 1 &&
			iface.getInterfaceType() != 2))
		{ throw new IllegalArgumentException("The data object interface url: "+url+" does not exist in the given interfaces"); }

		// The cast depends on the type check above.
		Enumeration members = ((TypeInterface)iface).elementsMember();
		validateAgainstMembers(obj, interfaces, members);
	}

	/**
	 * Validates a given DRAVOZO function data object against an DRAVOZO function interface definition.
	 * 
	 * @param functionObj The function data object to be verified.
	 * @param interfaces The interface definition to verify against.
	 * @param forInputArguments If \c true, the function data object is verified against the  input arguments of the function interface,
	 * otherwise against the output arguments.
	 * @throws IllegalArgumentException If the given function data object does not validate correctly against the given interface.
	 */
	public static void validateFunctionObject(DataObject functionObj, Hashtable interfaces, boolean forInputArguments) throws IllegalArgumentException 
	{
		// check if the url of the data object exists as a function interface (type 0)
		AbstractInterface iface = (AbstractInterface)interfaces.get(functionObj.getUrl());
		// Only interfaces of type 0 count as functions here.
		if (iface == null ||
			iface.getInterfaceType() != 0)
		{ throw new IllegalArgumentException("The interface for function: "+(functionObj.getUrl())+" does not exist in the given interfaces"); }

		Enumeration ifaceMembers;
		if (forInputArguments)
			ifaceMembers = ((FunctionInterface)iface).elementsIn();
		else
			ifaceMembers = ((FunctionInterface)iface).elementsOut();
		
		validateAgainstMembers(functionObj,interfaces,ifaceMembers);
	}

	/**
	 * Missing optional members pass. A present member must have the declared type, and its value
	 * is then checked only when its state is STATE_OK.
	 */
	private static void validateAgainstMembers(DataObject obj,	Hashtable interfaces,	Enumeration members) throws IllegalArgumentException {
		while (members.hasMoreElements())
		{
			DravozoType member = (DravozoType)members.nextElement();
			if (!obj.containsElement(member.getName()))
			{
				// if this is a optional member data object subelement we don't care about missing objects
				if (member.isRequired())
				{ throw new IllegalArgumentException("The member: '"+member.getName()+"' is not present in the data object with url: "+obj.getUrl()); }
			}
			else
			{
				// check the datatype is correct
				DataElement elem = obj.getElement(member.getName());
				if (elem.getType() != member.getType())
				{ throw new IllegalArgumentException("The url: "+obj.getUrl()+" member: "+elem.getName()+" is not of the expected DRAVOZO type: "+DravozoElementFactory.getDravozoTypeAsString(member.getType())); }

				// check recursivly all members that are defined
				if (elem.getState() == DataElement.STATE_OK)
				{
					switch (member.getType()) 
					{
						case DravozoElementFactory.TYPE_ABSOLUTE:
							{
								Absolute abs = (Absolute)member;
								// The range is enforced only when both bounds are set; a single
								// bound is ignored. Bounds are inclusive.
								if (abs.getMax() != null && abs.getMin() != null)
								{
									// is there a min/max?
									if (elem.getValueAsDouble() > abs.getMax().doubleValue() ||
										elem.getValueAsDouble() < abs.getMin().doubleValue())
									{
										throw new IllegalArgumentException("The Absolute member: "+elem.getName()+" of url: "+obj.getUrl()+" is out of range - value: "+elem.getValueAsString());
									}
								}
							} break;
						case DravozoElementFactory.TYPE_RELATIVE:
							{
								Relative rel = (Relative)member;
								if (rel.getMax() != null && rel.getMin() != null)
								{
									// is there a min/max?
									if (elem.getValueAsDouble() > rel.getMax().doubleValue() ||
										elem.getValueAsDouble() < rel.getMin().doubleValue())
									{
										throw new IllegalArgumentException("The Relative member: "+elem.getName()+" of url: "+obj.getUrl()+" is out of range - value: "+elem.getValueAsString());
									}
								}
							} break;
						case DravozoElementFactory.TYPE_STRING: // Text
							{
								String regExp = ((Text)member).getRegExp();
								if (regExp != null)
								{
									// is there a reg exp to match?
									if (regExp.length() > 0)
									{
										// "" and ".*" match anything, so the engine call is
										// skipped.
										if (!regExp.equals(".*"))
										{
											// does we have a string that matches
											if (!DataObjectValidator.match(regExp,elem.getValueAsString()))
											{
												throw new IllegalArgumentException("The Text member: "+elem.getName()+" of url: "+obj.getUrl()+" with regex constraint: "+regExp+" does not match as it is: "+elem.getValueAsString());
											}
										}
									}
								}
							} break;
						case DravozoElementFactory.TYPE_ENUMERATION:
							{
								if (!((de.dravozo.types.Enumeration)member).containsMember(elem.getValueAsString()))
								{
									throw new IllegalArgumentException("The Enumeration member: "+elem.getName()+" of url: "+obj.getUrl()+" is not allowed to contain: "+elem.getValueAsString());
								}	
							} break;
						case DravozoElementFactory.TYPE_LISTENTITY:
							{
								// Each entry is checked against the list's declared type
								// reference, not against its own url.
								DataObjectList list = obj.getElement(member.getName()).getValueAsDataObjectList();
								Enumeration listElements = list.elements();
								while (listElements.hasMoreElements())
								{	validateAgainstUrl((DataObject)listElements.nextElement(), interfaces, ((ListEntity)member).getTypeRef()); }
							} break;
						case DravozoElementFactory.TYPE_OBJECTENTITY:
							{
								// ensure that the object is from the correct type - if there is any object
								if (elem.hasValue())
								{ validateAgainstUrl(elem.getValueAsDataObject(), interfaces, ((ObjectEntity)member).getTypeRef()); }
							} break;
						case DravozoElementFactory.TYPE_ALTERNATIVE:
							{
								if (elem.hasValue())
								{
									// The choice is checked by the value's own url, and the value
									// is then validated against that url.
									if (((Alternative)member).containsChoice(elem.getValueAsDataObject().getUrl()))
									{
										// ensure that the choice correctly matches the alternative
										validateAgainstUrl(elem.getValueAsDataObject(),interfaces, elem.getValueAsDataObject().getUrl());
									}
									else
									{
										// ensure that only alternatives with available choices are allowed to be in the data object
										throw new IllegalArgumentException("The Alternative member: "+elem.getName()+" of url: "+obj.getUrl()+" does not have the choice to the type: "+elem.getValueAsDataObject().getUrl());
									}
								}
							} break;
						// Activity, binary data and time carry no constraints to check.
						case DravozoElementFactory.TYPE_ACTIVITY:
							break; // nothing to check here
						case DravozoElementFactory.TYPE_DATA:
							break; // nothing to check here
						case DravozoElementFactory.TYPE_TIME:
							break; // nothing to check here
							
						default:
							// Any other type code is an internal error, not a validation failure,
							// so it is not an IllegalArgumentException.
							throw new RuntimeException("Illegal DRAVOZO type");
					} 
				}
			}
		}
	}
}
