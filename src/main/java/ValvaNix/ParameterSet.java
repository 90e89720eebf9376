package ValvaNix;

import java.util.Hashtable;

/**
  * Holds the data for one of four kinds of parameters.
  */
class ParameterSet 
{
	public int type; //the type of parameters (1 - 4, or 0 if not set)
	public Section1Data section1 = new Section1Data();
	public Section2Data section2 = new Section2Data();
	public SectionData section3 = new SectionData();
	public SectionData section4 = new SectionData();
  public Hashtable extras = new Hashtable();
	
	/**
	  * Check if the data for the current type is complete
	  * @return true if this ParameterSet instance has all REQUIRED data
	  */
	public boolean isValid()
	{
		// Stays false when type is 0 or any other value outside 1 to 4.
		boolean valid = false;
		
		switch (type)
		{
			case 1:
			if (section1.id != null && section1.id.length > 0)
			{
			  // Because && binds tighter than ||, type 1 is valid with either a non-empty
			  // wholeValue, or all four parts non-empty. Either way id must also be non-empty.
			  if ((section1.wholeValue != null && section1.wholeValue.length > 0) ||
			  	  (section1.firstPart != null && section1.firstPart.length > 0) &&
			  	 (section1.secondPart != null && section1.secondPart.length > 0) &&
			  	 (section1.thirdPart != null && section1.thirdPart.length > 0) &&
			  	 (section1.fourthPart != null && section1.fourthPart.length > 0))
			  {
			  	valid = true;
			  }
		  }
			break;
			case 2:
			// Type 2 requires all five parts to be non-empty.
			if ((section2.firstPart != null && section2.firstPart.length > 0) &&
					(section2.secondPart != null && section2.secondPart.length > 0) &&
					(section2.thirdPart != null && section2.thirdPart.length > 0) &&
					(section2.fourthPart != null && section2.fourthPart.length > 0) &&
					(section2.fifthPart != null && section2.fifthPart.length > 0))
			{
				valid = true;
			}
			break;
			case 3:
			if (section3.value != null && section3.value.length > 0)
			{
				valid = true;
			}
			break;
			case 4:
			if (section4.rawValue != null && section4.rawValue.length > 0)
			{
				valid = true;
			}
			break;
		}
		return valid;
	}
  
	/**
	  * Reset all data to defaults.
	  */
  public void reset()
  {
    // New section objects replace the old ones, so any references held elsewhere still point to
    // the old data.
    type = 0;
    
    section1 = new Section1Data();
    section2 = new Section2Data();
    section3 = new SectionData();
    section4 = new SectionData();

		// The extras table is cleared in place rather than replaced.
		this.extras.clear();
  }
  
  public ParameterSet()
  {
  	reset();
  }
}
